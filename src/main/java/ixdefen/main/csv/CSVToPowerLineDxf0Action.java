/*
 * Turns CSV tables of power-line spans into four DXF drawings per input file: a check drawing, a
 * survey-range drawing, a ground-range drawing and a tree-range drawing. processDialog must run
 * first, because every later step reads the output folder, offsets, text height and develop flag
 * from the dialog it creates and keeps. process00 then handles one file or each CSV listed from a
 * folder, and each data row (the header is skipped) becomes a DataSetRow holding the span's end
 * points and its run lengths from column 9 on, linked to its neighbours. Rows that share the
 * column-0 line number are grouped into closed band polygons. Each drawing writes the shared
 * centre lines and tower labels before its own layers, and all points sit at elevationZero.
 */
package ixdefen.main.csv;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVFileUtil;
import ixdefen.file.dxf.DXFColorTable;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFText;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.net.NetPath;
import ixdefen.net.NetWorkUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class CSVToPowerLineDxf0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	
	private static final String MENU_NAME = "調査範囲・地盤範囲・樹木範囲";
	
	private static final String LAYER_NEME_CENTER  = "CENTER";
	private static final String LAYER_NEME_NAME    = "NAME";
	private static final String LAYER_NEME_9101000 = "9101000";
	private static final String LAYER_NEME_9102000 = "9102000";
	private static final String LAYER_NEME_9103000 = "9103000";
	private static final String LAYER_NEME_9104000 = "9104000";
	
	/**
	 * Tolerance in drawing units: a tree run whose cumulative end lies within 1.0 of the column-7
	 * span length counts as reaching the span's end (termTerm).
	 */
	private static final double DISTANCE_SAME = 1.0;

	/**
	 * Each extra layer of the check drawing is lifted one pitch above the previous one, so with
	 * elevationZero 0 they sit at Z 2, 4 and 6.
	 */
	private static final double ELEVATION_PITCH      =  2.0;
	private static final double ELEVATION_ZERO_TRUE  =  0.0;
	private static final double ELEVATION_ZERO_DEBUG = 20.0;
	/**
	 * Z used for generated points; process01 switches it to ELEVATION_ZERO_DEBUG when the dialog's
	 * develop setting is on.
	 */
	private              double elevationZero        = ELEVATION_ZERO_TRUE;
	
	/**
	 * Created on the first processDialog call and reused afterwards; the processing steps read
	 * their settings from it, so processDialog has to have run before process00.
	 */
	private CSVToPowerLineDxf0Dialog csvToPowerLineDxf0Dialog;
	
	public CSVToPowerLineDxf0Action(boolean actionHighlight, AppMediator appMediator) {
		super(MENU_NAME, actionHighlight, appMediator);
	}
	
	@Override
	public boolean processDialog() {
		// hasLicense is an inherited flag; this option check can only set it, never clear it.
		if (OptOpt.optionAerotech()) {
			hasLicense = true;
		}
		// Without a license the user must confirm before continuing, since the license state later
		// decides the setBrgMin flag passed to writeToFile; cancelling returns false and nothing
		// is processed.
		if (!hasLicense) {
			String message = "ライセンスが設定されていないので、一部のデータが保存されません";
			if (!appMediator.showConfirmDialog(MENU_NAME, message)) {
				return false;
			}
		}
		
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, sized and centred only once; later calls just re-initialize it so
		// the same window is reused.
		if (csvToPowerLineDxf0Dialog == null) {
			csvToPowerLineDxf0Dialog = new CSVToPowerLineDxf0Dialog(MENU_NAME, appMediator);
			csvToPowerLineDxf0Dialog.initialize();
			csvToPowerLineDxf0Dialog.pack();
			csvToPowerLineDxf0Dialog.setLocationToCenter(landFrame);
		} else {
			csvToPowerLineDxf0Dialog.initialize();
		}
		csvToPowerLineDxf0Dialog.setVisible(true);
		
		// Only an OK from the dialog lets the action go on to process00.
		if (!csvToPowerLineDxf0Dialog.isOK()) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoCurve, Rect3d rect3d) {
		// Returns true whatever happens; problems are reported through landReport or warning
		// dialogs instead of the return value.
		process01(checkInfo, checkInfoCurve, rect3d);
		return true;
	}
	
	private void process01(CheckInfo checkInfo, CheckInfo checkInfoCurve, Rect3d rect3d) {
		// 開発用の場合は、高度を変える
		if (csvToPowerLineDxf0Dialog.isDevelopSetting()) {
			elevationZero = ELEVATION_ZERO_DEBUG;
		}
		
		process02(checkInfo, checkInfoCurve, rect3d);
	}
	
	public void process02(CheckInfo checkInfo, CheckInfo checkInfoCurve, Rect3d rect3d) {
		// DXF出力フォルダがあるかチェックする
		File outDir = new File(csvToPowerLineDxf0Dialog.getSaveDxf());
		// The output folder is checked before any input is read, so a missing folder stops the run
		// with a warning and no file is written.
		if (!outDir.exists()) {
			landReport.report(Reportable.WARNING, "DXFファイル保存フォルダ" + outDir.getAbsolutePath() + "がありません");
			return;
		}
		
		landReport.report(Reportable.REPORT, "DXF出力フォルダ " + outDir.getAbsolutePath());
		
		// 基本設定を取得する
		if (!csvToPowerLineDxf0Dialog.isFileOrFolderFile()) {
			String pathString = csvToPowerLineDxf0Dialog.getOpenCsv();
			if (pathString == null || pathString.length() == 0) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			// 入力フォルダからcsvファイルのリストを取得する
			File inDir = new File(pathString);
			landReport.report(Reportable.REPORT, "入力フォルダ " + inDir.getAbsolutePath());
			File[] filesCsv = CSVFileUtil.listupCsvFiles(inDir, landReport);
			for (int ii = 0; ii < filesCsv.length; ii++) {
				process03(filesCsv[ii], outDir, checkInfo, rect3d);
				// A file's rows and drawings are no longer referenced once process03 returns, so a
				// collection is requested and the memory display refreshed between files.
				System.gc();
				appMediator.updateMemoryStatus();
			}
		} else {
			// 入力ファイルを取得する
			String pathString = csvToPowerLineDxf0Dialog.getOpenCsv();
			if (pathString == null || pathString.length() == 0) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			
			File inFile = new File(pathString);
			// Single-file mode checks both that the path exists and that it is a regular file
			// before reading it.
			if (!inFile.exists()) {
				appMediator.showWarningDialog("ファイル[" + pathString + "]がありません");
				return;
			}
			if (!inFile.isFile()) {
				appMediator.showWarningDialog("ファイル[" + pathString + "]はファイルではありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力ファイル " + inFile.getAbsolutePath());
			process03(inFile, outDir, checkInfo, rect3d);
		}
	}
	
	private void process03(File inFile, File outDir, CheckInfo checkInfo, Rect3d rect3d) {
		// CSVファイルから座標点データリストを読み込む
		CSVData data = CSVData.readCsvFile(inFile, landReport);
		if (data == null) return;
		
		// Row 0 is skipped as the header; rows with fewer than 9 cells are dropped because
		// DataSetRow reads columns 0 to 8 by position.
		int rowcount = data.getRowCount();
		ArrayList<DataSetRow> arrayList = new ArrayList<DataSetRow>(rowcount);
		for (int ii = 1; ii < rowcount; ii++) {
			String[] stringRow = data.getString(ii);
			if (stringRow == null || stringRow.length < 9) continue;
			arrayList.add(new DataSetRow(stringRow));
		}
		// A file with no usable rows produces no drawings and adds nothing to checkInfo or rect3d.
		if (arrayList.isEmpty()) return;
		Object[] objectRow = arrayList.toArray();
		DataSetRow[] dataSetRow = new DataSetRow[objectRow.length];
		System.arraycopy(objectRow, 0, dataSetRow, 0, objectRow.length);
		
		Chk.wrt("CSVToPowerLineDxf0Action::process03 dataSetRow.lenfth = " + dataSetRow.length);
		
		// Neighbour links run across the whole file, even between rows of different lines;
		// createPolyline3dJumoku compares the neighbour's line number to decide where tree ranges
		// are extended. The first row has no prev and the last no next.
		int ii0 = 0;
		for (int ii = 1; ii < dataSetRow.length; ii++) {
			dataSetRow[ii].dataSetRowPrev = dataSetRow[ii0];
			ii0++;
		}
		ii0 = 0;
		for (int ii = 1; ii < dataSetRow.length; ii++) {
			dataSetRow[ii0].dataSetRowNext = dataSetRow[ii];
			ii0++;
		}
		
		
		// Each span is registered in checkInfo with a 1-based row number and widens the caller's
		// rect3d.
		for (int ii = 0; ii < dataSetRow.length; ii++) {
			Polyline3d polyline3d = new Polyline3d(2);
			polyline3d.add(dataSetRow[ii].initX, dataSetRow[ii].initY, elevationZero);
			polyline3d.add(dataSetRow[ii].termX, dataSetRow[ii].termY, elevationZero);
			Point3d point3d = new Point3d(dataSetRow[ii].initX, dataSetRow[ii].initY, elevationZero);
			checkInfo.addInfo(ii + 1, inFile.getName(), polyline3d, point3d, polyline3d);
			rect3d.expand(polyline3d);
		}
		
		// Reports column 7 minus the plan distance of the end points; for ends (0,0) and (30,40)
		// with column 7 of 45 the calculated value is 50 and the difference -5.
		for (int ii = 0; ii < dataSetRow.length; ii++) {
			double lengthDiffA = dataSetRow[ii].getLengthColumn7() - dataSetRow[ii].getLengthReal();
			String msgNumber     = inFile.getName()
					+ " 若番鉄塔=" + dataSetRow[ii].getTowerNumberInit();
			String msgLength     = " 径間長" + dataSetRow[ii].getLengthColumn7();
			String msgReal       = " 計算値=" + Fmt.fmt(dataSetRow[ii].getLengthReal(), 3);
			String msgDiffA      = " 径間長－計算値=" + Fmt.fmt(lengthDiffA, 3);
			String msg = msgNumber + msgLength + msgReal  + msgDiffA;
			landReport.report(Reportable.REPORT, msg);
		}
		
		// Each of the four drawings builds its own DXFData with bounds from createRect3d, and a
		// false result from one write does not stop the next.
		processSaveDxfCheck(inFile, outDir, dataSetRow);
		
		processSaveDxfChousa(inFile, outDir, dataSetRow);
		
		processSaveDxfJiban(inFile, outDir, dataSetRow);
		
		processSaveDxfJumoku(inFile, outDir, dataSetRow, checkInfo);
	}
	
	private void processSaveDxfCheck(File inFile, File outDir, DataSetRow[] dataSetRow) {
		// Bounds come from the span end points at elevationZero only, not from the raised layers
		// or band offsets.
		Rect3d rect3dOut = createRect3d(dataSetRow);
		String bodyName = StringUtil.getBodyName(inFile.getName());
		// The file is named from the input's body name plus a fixed suffix and is placed in
		// outDir.
		String checkFileName = bodyName + "-チェック.dxf";
		File checkFile = new File(outDir, checkFileName);
		DXFData dxfData = new DXFData(rect3dOut, checkFile.getName(), checkFile.getAbsolutePath());
		
		int color = 7;
		// NAME and CENTER are declared before processSaveDxfCommon adds entities to them.
		dxfData.addLayer(LAYER_NEME_NAME, color, 0);
		color = 7;
		dxfData.addLayer(LAYER_NEME_CENTER, color, 0);
		processSaveDxfCommon(dataSetRow, dxfData);
		
		// CENTERの処理は終了したのでELEVATIONに加算する
		double elevation0 = elevationZero;
		// Each overlay below is raised one more pitch so they stay apart: with elevationZero 0 the
		// whole spans sit at Z 2, the column-7 lengths at 4 and the survey runs at 6.
		elevation0 += ELEVATION_PITCH;
		
		color = 5;
		String layerNameA = "若番から老番";
		dxfData.addLayer(layerNameA, color, 0);
		for (int ii = 0; ii < dataSetRow.length; ii++) {
			Polyline3d polyline3d = dataSetRow[ii].createPolyline3dWhole();
			if (polyline3d == null) continue;
			polyline3d.setZ(elevation0);
			dxfData.addPolyline(polyline3d, layerNameA);
		}
		elevation0 += ELEVATION_PITCH;
		
		color = 2;
		String layerNameB = "径間長";
		dxfData.addLayer(layerNameB, color, 0);
		for (int ii = 0; ii < dataSetRow.length; ii++) {
			// A 径間長 line shorter or longer than the whole span beneath it shows where column 7
			// disagrees with the end points.
			Polyline3d polyline3d = dataSetRow[ii].createPolyline3dDef();
			if (polyline3d == null) continue;
			polyline3d.setZ(elevation0);
			dxfData.addPolyline(polyline3d, layerNameB);
		}
		elevation0 += ELEVATION_PITCH;
		
		color = 4;
		// 調査範囲PolyLine
		String layerNameC = "調査範囲";
		dxfData.addLayer(layerNameC, color, 0);
		for (int ii = 0; ii < dataSetRow.length; ii++) {
			// Rows with no positive survey run keep dataSetInvest null and are skipped.
			DataSetInvest[] dataSetInvest = dataSetRow[ii].dataSetInvest;
			if (dataSetInvest == null) continue;
			for (int jj = 0; jj < dataSetInvest.length; jj++) {
				Polyline3d polyline3d = dataSetInvest[jj].createPolyline3d();
				if (polyline3d == null) continue;
				polyline3d.setZ(elevation0);
				dxfData.addPolyline(polyline3d, layerNameC);
			}
		}
		
		// No surface shapes are passed; setBrgMin follows the license state checked in
		// processDialog, and the save is reported only when writeToFile returns true.
		ArrayList<Polyline3d>[][] arrayListSurfaceShape = null;
		boolean setBrgMin = !hasLicense;
		LandReport landReport = appMediator.getLandReport();
		if (dxfData.writeToFile(checkFile.getAbsolutePath(), arrayListSurfaceShape, setBrgMin, landReport)) {
			landReport.reportSave(checkFile);
		}
	}
	
	private void processSaveDxfChousa(File inFile, File outDir, DataSetRow[] dataSetRow) {
		Rect3d rect3dOut = createRect3d(dataSetRow);
		String bodyName = StringUtil.getBodyName(inFile.getName());
		String checkFileName = bodyName + "-調査範囲.dxf";
		File dxfFile = new File(outDir, checkFileName);
		DXFData dxfData = new DXFData(rect3dOut, dxfFile.getName(), dxfFile.getAbsolutePath());
		
		int color = 7;
		dxfData.addLayer(LAYER_NEME_NAME, color, 0);
		color = 7;
		dxfData.addLayer(LAYER_NEME_CENTER, color, 0);

		// The develop setting only swaps the colours of the two layers; the content is the same.
		if (!csvToPowerLineDxf0Dialog.isDevelopSetting()) {
			color = 6;
			dxfData.addLayer(LAYER_NEME_9101000, color, 0);
			color = 2;
			dxfData.addLayer(LAYER_NEME_9102000, color, 0);
		} else {
			color = 1;
			dxfData.addLayer(LAYER_NEME_9101000, color, 0);
			color = 3;
			dxfData.addLayer(LAYER_NEME_9102000, color, 0);
		}
		processSaveDxfCommon(dataSetRow, dxfData);
		
		// LINE POLYGON
		Polyline3d[] polyline3d = createPolygonChousa0(dataSetRow);
		for (int ii = 0; ii < polyline3d.length; ii++) {
			dxfData.addPolyline(polyline3d[ii], LAYER_NEME_9101000);
		}

		// 調査範囲PolyLine
		int[] orderADD = new int[1];
		orderADD[0] = 0;
		for (int ii = 0; ii < dataSetRow.length; ii++) {
			Polyline3d[] polyline3d3 = dataSetRow[ii].createPolyline3dSection(orderADD);
			if (polyline3d3 == null) continue;
			for (int jj = 0; jj < polyline3d3.length; jj++) {
				dxfData.addPolyline(polyline3d3[jj], LAYER_NEME_9102000);
			}
		}
			
		ArrayList<Polyline3d>[][] arrayListSurfaceShape = null;
		boolean setBrgMin = !hasLicense;
		LandReport landReport = appMediator.getLandReport();
		if (dxfData.writeToFile(dxfFile.getAbsolutePath(), arrayListSurfaceShape, setBrgMin, landReport)) {
			landReport.reportSave(dxfFile);
		}
	}
	
	private void processSaveDxfJiban(File inFile, File outDir, DataSetRow[] dataSetRow) {
		Rect3d rect3dOut = createRect3d(dataSetRow);
		String bodyName = StringUtil.getBodyName(inFile.getName());
		String checkFileName = bodyName + "-地盤範囲.dxf";
		File dxfFile = new File(outDir, checkFileName);
		DXFData dxfData = new DXFData(rect3dOut, dxfFile.getName(), dxfFile.getAbsolutePath());
		
		int color = 7;
		dxfData.addLayer(LAYER_NEME_NAME, color, 0);
		color = 7;
		dxfData.addLayer(LAYER_NEME_CENTER, color, 0);

		color = 6;
		dxfData.addLayer(LAYER_NEME_9103000, color, 0);
		processSaveDxfCommon(dataSetRow, dxfData);
		
		// LINE POLYGON
		Polyline3d[] polyline3d = createPolygonChousa0(dataSetRow);
		double offset0 = csvToPowerLineDxf0Dialog.getOffsetJiban();
		Polyline3d[] polyline3d2 = new Polyline3d[polyline3d.length];
		for (int ii = 0; ii < polyline3d.length; ii++) {
			polyline3d2[ii] = Polyline3d.createOffsetPolyline(
					polyline3d[ii].size(),
					polyline3d[ii].getX(),
					polyline3d[ii].getY(),
					polyline3d[ii].getZ(),
					false, // boolean plusMnus
					offset0);
		}
		for (int ii = 0; ii < polyline3d2.length; ii++) {
			dxfData.addPolyline(polyline3d2[ii], LAYER_NEME_9103000);
		}

		ArrayList<Polyline3d>[][] arrayListSurfaceShape = null;
		boolean setBrgMin = !hasLicense;
		LandReport landReport = appMediator.getLandReport();
		if (dxfData.writeToFile(dxfFile.getAbsolutePath(), arrayListSurfaceShape, setBrgMin, landReport)) {
			landReport.reportSave(dxfFile);
		}
	}
	
	private void processSaveDxfJumoku(File inFile, File outDir, DataSetRow[] dataSetRow, CheckInfo checkInfo) {
		Rect3d rect3dOut = createRect3d(dataSetRow);
		String bodyName = StringUtil.getBodyName(inFile.getName());
		String checkFileName = bodyName + "-樹木範囲.dxf";
		File dxfFile = new File(outDir, checkFileName);
		DXFData dxfData = new DXFData(rect3dOut, dxfFile.getName(), dxfFile.getAbsolutePath());
		
		int color = 7;
		dxfData.addLayer(LAYER_NEME_NAME, color, 0);
		color = 7;
		dxfData.addLayer(LAYER_NEME_CENTER, color, 0);

		if (!csvToPowerLineDxf0Dialog.isDevelopSetting()) {
			color = 6;
			dxfData.addLayer(LAYER_NEME_9104000, color, 0);
		} else {
			color = 3;
			dxfData.addLayer(LAYER_NEME_9104000, color, 0);
		}
		processSaveDxfCommon(dataSetRow, dxfData);
		
		// Tree runs are parsed only here and must exist before createPolygonJumoku, because
		// createPolyline3dJumoku returns null for a row whose dataSetJumoku was never set.
		for (int ii = 0; ii < dataSetRow.length; ii++) dataSetRow[ii].setUpDataSetJumoku();
		
		Polyline3d[] polyline3d = createPolygonJumoku(dataSetRow, checkInfo);
		// When no row has a tree run, the file still gets the centre lines and labels but no
		// 9104000 polygons.
		if (polyline3d != null) {
			for (int ii = 0; ii < polyline3d.length; ii++) {
				dxfData.addPolyline(polyline3d[ii], LAYER_NEME_9104000);
			}
		}
		
		ArrayList<Polyline3d>[][] arrayListSurfaceShape = null;
		boolean setBrgMin = !hasLicense;
		LandReport landReport = appMediator.getLandReport();
		if (dxfData.writeToFile(dxfFile.getAbsolutePath(), arrayListSurfaceShape, setBrgMin, landReport)) {
			landReport.reportSave(dxfFile);
		}
	}
	
	private void processSaveDxfCommon(DataSetRow[] dataSetRow,  DXFData dxfData) {
		// CENTER
		Polyline3d[] polyline3d = createCenterWhole(dataSetRow);
		// Span lines are chained through NetWorkUtil into NetPath polylines and added as polygons
		// on CENTER.
		for (int ii = 0; ii < polyline3d.length; ii++) {
			dxfData.addPolygon(polyline3d[ii], LAYER_NEME_CENTER);
		}
		
		// NAME
		DXFColorTable DXFColorTableColor = null;
		// Text height comes from the dialog and is used for both size arguments of each label.
		double height = csvToPowerLineDxf0Dialog.getDxfTextHeight();
		// Each row labels its start tower; the end tower is labelled only on the last span of a
		// line, so within a line only the final end point gets an end-tower label.
		for (int ii = 0; ii < dataSetRow.length; ii++) {
			// 若番番号
			DXFText dxfText = new DXFText(dataSetRow[ii].getTowerNumberInit(), "STANDARD", 
					dataSetRow[ii].initX,
					dataSetRow[ii].initY,
					elevationZero,
					height,
					height,
					0.0,
					false,
					256
					);
			dxfData.addText(dxfText, LAYER_NEME_NAME, DXFColorTableColor);
			
			if (isLsstSegment(ii, dataSetRow)) {
				// 老番番号
				dxfText = new DXFText(dataSetRow[ii].getTowerNumberTerm(), "STANDARD", 
						dataSetRow[ii].termX,
						dataSetRow[ii].termY,
						elevationZero,
						height,
						height,
						0.0,
						false,
						256
						);
				dxfData.addText(dxfText, LAYER_NEME_NAME, DXFColorTableColor);
			}
		}
		
	}

	/**
	 * Starts from an empty Rect3d and grows it by both end points of each row at elevationZero.
	 */
	private Rect3d createRect3d(DataSetRow[] dataSetRow) {
		Rect3d rect3d = new Rect3d();
		
		for (int ii = 0; ii < dataSetRow.length; ii++) {
			dataSetRow[ii].expand(rect3d);
		}
		
		return rect3d;
	}
	
	private Polyline3d[] createCenterWhole(DataSetRow[] dataSetRow) {
		Polyline3d[] polyline3d = new Polyline3d[dataSetRow.length];
		
		for (int ii = 0; ii < dataSetRow.length; ii++) {
			// One two-point line per row, before NetWorkUtil joins them into paths.
			polyline3d[ii] = dataSetRow[ii].createPolyline3dWhole();
		}
		
		// 径間長の中心線NetPathを得る
		NetPath[] netPath = NetWorkUtil.createNetWork(polyline3d).getNetPath();
		// The result has one polyline per NetPath, so its count can differ from the row count.
		Polyline3d[] polyline3d2 = new Polyline3d[netPath.length];
		for (int ii = 0; ii < netPath.length; ii++) {
			polyline3d2[ii] = netPath[ii].createPolyline3d();
		}
		
		return polyline3d2;
	}
	
	/**
	 * 条線の最後の径間かどうかを返す
	 */
	private boolean isLsstSegment(int index, DataSetRow[] dataSetRow) {
		if (index == dataSetRow.length - 1) {
			// 末尾データは無条件で出力
			return true;
		}
		
		// Line numbers are compared as raw column-0 strings with Objects.equals, so two null cells
		// count as equal while "1" and "01" count as different.
		if (Objects.equals(dataSetRow[index].stringRow[0], dataSetRow[index + 1].stringRow[0])) return false;
			
		return true;
	}
	
	private Polyline3d[] createPolygonChousa0(DataSetRow[] dataSetRow) {
		ArrayList<Polyline3d> arrayList = new ArrayList<Polyline3d>(dataSetRow.length); 
		
		// index0 and index1 bound the current group of rows with one line number; a change of
		// number closes the group before it and a new group starts at ii.
		int index0 = 0;
		int index1 = 0;
		// Grouping uses getSegment, so rows whose column 0 is empty or not an integer all read as
		// -1 and fall into one group when adjacent.
		int segment0 = dataSetRow[0].getSegment();
		int segment1 = -1;
		for (int ii = 1; ii < dataSetRow.length; ii++) {
			segment1 = dataSetRow[ii].getSegment();
			if (segment1 != segment0) {
				Polyline3d polyline3d = createPolygonChousa1(dataSetRow, index0, index1);
				arrayList.add(polyline3d);
				// セグメントが異なるので、
				segment0 = segment1;
				index1 = ii; // 異なるセグメントの最初から
				index0 = ii; // 異なるセグメントの最初から
			} else {
				// Trace for line numbers 1,1,2: ii=1 extends the group to rows 0..1, ii=2 closes
				// it and opens 2..2, which the check after the loop adds; for 1,1 the last row
				// closes 0..1 here and the loop breaks.
				if (ii == dataSetRow.length - 1) {
					// 最後のデータ
					Polyline3d polyline3d = createPolygonChousa1(dataSetRow, index0, ii);
					arrayList.add(polyline3d);
					break;
				}
				index1 = ii;
			}
		}
		// 最後のセグメントが1行だけ(1行だけのファイルも)の場合は、ここで追加する
		if (index0 == dataSetRow.length - 1) arrayList.add(createPolygonChousa1(dataSetRow, index0, index0));
		
		// Not reached for a non-empty array, as each path above adds at least one band.
		if (arrayList.isEmpty()) {
			ErrorLog.println("CSVToPowerLineDxf0Action::createPolygonChousa0 arrayList is empty");
			return null;
		}
		
		Polyline3d[] polyline3d = Polyline3dUtil.systemArraycopy(arrayList);
		return polyline3d;
	}
	
	private Polyline3d createPolygonChousa1(DataSetRow[] dataSetRow, int index0, int index1) {
		Chk.wrt("CSVToPowerLineDxf0Action::createPolygonChousa1 index0 = " + index0 + " index1 = " + index1);
		// The centre line has one vertex per row start plus the end of the last row, so rows 3 to
		// 5 give 3 + 1 = 4 vertices.
		int rowLength = index1 - index0 + 2;
		double[] xInit = new double[rowLength];
		double[] yInit = new double[rowLength];
		double[] zInit = new double[rowLength];
		int base = index0;
		for (int ii = index0; ii <= index1; ii++) {
			xInit[ii - base] = dataSetRow[ii].initX;
			yInit[ii - base] = dataSetRow[ii].initY;
			zInit[ii - base] = elevationZero;
		}
		xInit[rowLength - 1] = dataSetRow[index1].termX;
		yInit[rowLength - 1] = dataSetRow[index1].termY;
		zInit[rowLength - 1] = elevationZero;
		
		// The whole group's band uses half the column-8 width of its first row, even if later rows
		// carry other widths.
		double offsetX = dataSetRow[index0].getWidth() / 2.0;
		double offsetZ = 0.0;
		
		// Two copies of the centre line offset to opposite sides, told apart only by the plusMnus
		// flag.
		Polyline3d polyline3dA = Polyline3dUtil.createOffsetPolyline(
				xInit.length,
				xInit,
				yInit,
				zInit,
				true, // boolean plusMnus
				offsetX,
				offsetZ);
		Polyline3d polyline3dB = Polyline3dUtil.createOffsetPolyline(
				xInit.length,
				xInit,
				yInit,
				zInit,
				false, // boolean plusMnus
				offsetX,
				offsetZ);
		
		// 両端を延長する
		double extendLength = csvToPowerLineDxf0Dialog.getExtendLength();
		// Both sides are lengthened at both ends by the dialog's extend length before they are
		// joined.
		polyline3dA.extendBoth(extendLength);
		polyline3dB.extendBoth(extendLength);
		
		// マージする
		int sizeA = polyline3dA.size();
		double[] xA = polyline3dA.getX();
		double[] yA = polyline3dA.getY();
		double[] zA = polyline3dA.getZ();
		int sizeB = polyline3dB.size();
		double[] xB = polyline3dB.getX();
		double[] yB = polyline3dB.getY();
		double[] zB = polyline3dB.getZ();
		
		// The ring is side B in order, then side A reversed, then B's first point again so it
		// closes on itself; the capacity sizeA + sizeB + 1 holds that closing point.
		Polyline3d polyline3dDev = new Polyline3d(sizeA + sizeB + 1);
		for (int ii = 0; ii < sizeB; ii++) {
			polyline3dDev.add(xB[ii], yB[ii], zB[ii]);
		}
		for (int ii = sizeA - 1; ii >= 0; ii--) {
			polyline3dDev.add(xA[ii], yA[ii], zA[ii]);
		}
		
		polyline3dDev.add(xB[0], yB[0], zB[0]); // 元に戻す
		
		return polyline3dDev;
	}
	
	private Polyline3d[] createPolygonJumoku(DataSetRow[] dataSetRow, CheckInfo checkInfo) {
		ArrayList<Polyline3d> arrayList = new ArrayList<Polyline3d>(100); 
		
		// Tree segments of all rows are pooled before NetWorkUtil builds paths from them.
		for (int ii = 0; ii < dataSetRow.length; ii++) {
			Polyline3d[] polyline3d0 = dataSetRow[ii].createPolyline3dJumoku();
			if (polyline3d0 == null) continue;
			for (int jj = 0; jj < polyline3d0.length; jj++) {
				arrayList.add(polyline3d0[jj]);
			}
		}
		
		// Null tells processSaveDxfJumoku to add no tree polygons.
		if (arrayList.isEmpty()) return null;
		
		Polyline3d[] polylineSrc = Polyline3dUtil.systemArraycopy(arrayList);

		// 径間長の中心線NetPathを得る
		NetPath[] netPath = NetWorkUtil.createNetWork(polylineSrc).getNetPath();
		
		Polyline3d[] tempJumoku = new Polyline3d[netPath.length];
		double offsetX = 0.0;
		double offsetZ = 0.0;
		consecutiveChecked = 0;
		for (int ii = 0; ii < netPath.length; ii++) {
			Polyline3d polyline3d = netPath[ii].createPolyline3d();
			int size = polyline3d.size();
			double[] x = polyline3d.getX();
			double[] y = polyline3d.getY();
			double[] z = polyline3d.getZ();
			// Each path uses half of the first row's width, whichever rows it came from.
			offsetX = dataSetRow[0].getWidth() / 2.0;
			offsetZ = 0.0;
			Polyline3d polyline3dA = Polyline3dUtil.createOffsetPolyline(
					size,
					x,
					y,
					z,
					true, // boolean plusMnus
					offsetX,
					offsetZ);
			Polyline3d polyline3dB = Polyline3dUtil.createOffsetPolyline(
					size,
					x,
					y,
					z,
					false, // boolean plusMnus
					offsetX,
					offsetZ);
			
			// マージする
			int sizeA = polyline3dA.size();
			double[] xA = polyline3dA.getX();
			double[] yA = polyline3dA.getY();
			double[] zA = polyline3dA.getZ();
			int sizeB = polyline3dB.size();
			double[] xB = polyline3dB.getX();
			double[] yB = polyline3dB.getY();
			double[] zB = polyline3dB.getZ();

			// Same closing order as createPolygonChousa1, side B forward, side A backward, then
			// B's first point again; unlike there, the sides are not extended.
			Polyline3d polyline3dDev = new Polyline3d(sizeA + sizeB + 1);
			for (int jj = 0; jj < sizeB; jj++) {
				polyline3dDev.add(xB[jj], yB[jj], zB[jj]);
			}
			for (int jj = sizeA - 1; jj >= 0; jj--) {
				polyline3dDev.add(xA[jj], yA[jj], zA[jj]);
			}
			
			polyline3dDev.add(xB[0], yB[0], zB[0]); // 元に戻す
			tempJumoku[ii] = polyline3dDev;
		}
		
		// Each closed band is offset again by the dialog's tree offset, and only that result is
		// returned.
		double offset0 = csvToPowerLineDxf0Dialog.getOffsetJumoku();
		Chk.wrt("CSVToPowerLineDxf0Action::createPolygonJumoku　offsetJumoku = " +  offset0);
		Polyline3d[] polylineJumoku = new Polyline3d[tempJumoku.length];
		for (int ii = 0; ii < tempJumoku.length; ii++) {
			polylineJumoku[ii] = Polyline3d.createOffsetPolyline(
					tempJumoku[ii].size(),
					tempJumoku[ii].getX(),
					tempJumoku[ii].getY(),
					tempJumoku[ii].getZ(),
					false, // boolean plusMnus
					offset0);
		}
		
		return polylineJumoku;
	}
	
	
	/*****************************************************************************
	 ***** DataSetRow
	 *****************************************************************************/
	private class DataSetRow {
		/**
		 * All cells of one CSV row; columns 0 to 8 are read by position and column 9 onward holds
		 * the run lengths.
		 */
		String[] stringRow;
		double initX;
		double initY;
		double termX;
		double termY;
		/**
		 * Run lengths from column 9 up to the first empty cell or value of 9999 or more; even
		 * indexes are survey runs and odd ones gaps. Stays null when column 9 yields nothing.
		 */
		double[] lengthOnOff;
		/**
		 * Survey runs as coordinates; null when there are no run lengths or no even-indexed run is
		 * positive.
		 */
		DataSetInvest[] dataSetInvest;
		/**
		 * Set by process03 to the neighbouring rows in file order, regardless of line number.
		 */
		DataSetRow dataSetRowPrev = null;
		DataSetRow dataSetRowNext = null;
		/**
		 * Filled only by setUpDataSetJumoku, which processSaveDxfJumoku calls.
		 */
		DataSetJumoku[] dataSetJumoku = null;
		
		DataSetRow(String[] stringRow) {
			this.stringRow = stringRow;
			initialize0();
		}
		
		private void initialize0() {
			/*
			 * 0:条線番号（ID）
			 * 1:支持物番号__若番
			 * 2:支持物番号__老番
			 * 3:座標(X初端)
			 * 4:座標(Y初端)
			 * 5:座標(X終端)
			 * 6:座標(Y終端)
			 * 7: 径間長
			 * 8: 代表幅
			 */
			initX = StringUtil.parseDouble(stringRow[3]);
			initY = StringUtil.parseDouble(stringRow[4]);
			termX = StringUtil.parseDouble(stringRow[5]);
			termY = StringUtil.parseDouble(stringRow[6]);
			
			// OnOffの部分に分割する
			// とりあえずcountを数える
			int count = 0;
			// The first pass only counts cells so the array can be sized; the second pass reads
			// the same cells with the same stop rules.
			for (int ii = 9; ii < stringRow.length; ii++) {
				if (stringRow[ii] == null || stringRow[ii].length() == 0) break;
				if (StringUtil.parseDouble(stringRow[ii]) >= 9999) break;
				count++;
			}
			// With no run lengths the row keeps lengthOnOff and dataSetInvest null; its end points
			// are still used by the centre lines, labels and bands.
			if (count == 0) {
				ErrorLog.println("CSVToPowerLineDxf0Action::DataSetRow.initialize0 count=" + count);
				return;
			}
			
			this.lengthOnOff = new double[count];
			
			int ii1 = 0;
			for (int ii = 9; ii < stringRow.length; ii++) {
				if (stringRow[ii] == null || stringRow[ii].length() == 0) break;
				double doubleA = StringUtil.parseDouble(stringRow[ii]);
				if (doubleA >= 9999) break;
				lengthOnOff[ii1] = doubleA;
				ii1++;
			}
			
			// initialize1 only writes the lengths to the debug log, before and after the
			// adjustment below.
			initialize1(false);
			
			double real = getLengthReal();
			double column7 =  getLengthColumn7();
			
			// 計算値をセットする
			if (lengthOnOff.length != 1) {
				double diff = real - column7;
				for (int jj = lengthOnOff.length - 1; jj >= 0; jj--) {
					if (jj % 2 == 1) {
						lengthOnOff[jj] += diff;
						break;
					}
				}
			} else {
				lengthOnOff[0] = real;
			}
			
			initialize1(true);
			
			// 調査範囲から座標を得る
			ArrayList<DataSetInvest> arrayListInvest = new ArrayList<DataSetInvest>(10);
			double end = 0.0;
			double begin0 = 0.0;
			double end0 = 0.0;
			for (int jj = 0; jj < lengthOnOff.length; jj++) {
				begin0 = end;
				end +=  lengthOnOff[jj];
				end0 = end;
				if (jj % 2 != 0) continue;
				if (!(end0 > begin0)) continue;
				DataSetInvest dataSetInvest = new DataSetInvest(begin0, end0);
				arrayListInvest.add(dataSetInvest);
			}
			
			if(arrayListInvest.isEmpty()) {
				ErrorLog.println("CSVToPowerLineDxf0Action::DataSetRow.initialize0 arrayListInvest is empty");
				return;
			}
			
			Object[] objectRow = arrayListInvest.toArray();
			dataSetInvest = new DataSetInvest[objectRow.length];
			System.arraycopy(objectRow, 0, dataSetInvest, 0, objectRow.length);
			// Distances become coordinates only after all ranges are known, using this row's end
			// points.
			for (int jj = 0; jj < dataSetInvest.length; jj++) {
				dataSetInvest[jj].initialize(initX, initY, termX, termY);
			}
		}
		
		private void initialize1(boolean after) {
			Chk.wrt("CSVToPowerLineDxf0Action::DataSetRow.initialize1 lengthOnOff after=" + after);
			for (int ii = 0; ii < lengthOnOff.length; ii++) {
				Chk.wrt("CSVToPowerLineDxf0Action::DataSetRow.initialize1 ii=" + ii + " lengthOnOff = " + lengthOnOff[ii]);
			}
		}
		
		void expand(Rect3d rect3d) {
			rect3d.expand(initX, initY, elevationZero);
			rect3d.expand(termX, termY, elevationZero);
		}
		
		int getSegment() {
			/*
			 * 0: 条線番号
			 */
			String string = stringRow[0];
			// Empty or non-integer line numbers are logged and returned as -1, so such rows group
			// together in createPolygonChousa0.
			if (string == null || string.length() == 0) {
				ErrorLog.println("CSVToPowerLineDxf0Action::DataSetRow::getSegment string is null");
				return -1;
			}
			if (!StringUtil.isIntegerNumber(string)) {
				ErrorLog.println("CSVToPowerLineDxf0Action::DataSetRow::getSegment string=[" + string + "]");
				return -1;
			}
			return StringUtil.parseInt(string);
		}
		
		String getTowerNumberInit() {
			/*
			 * 1: 支持物番号__若番
			 */
			String string = stringRow[1];
			// A null cell becomes an empty string so the label text is never null.
			if (string == null) string = "";
			return string;
		}
		
		String getTowerNumberTerm() {
			/*
			 * 2: 支持物番号__老番
			 */
			String string = stringRow[2];
			if (string == null) string = "";
			return string;
		}
		
		double getLengthColumn7() {
			/*
			 * 7列: 径間長
			 */
			String string = stringRow[7];
			// Missing or non-numeric column 7 is logged and read as 0.0, which makes the 径間長 line
			// zero-length and the reported difference equal to minus the real distance.
			if (string == null || string.length() == 0) {
				ErrorLog.println("CSVToPowerLineDxf0Action::DataSetRow::getLengthColumn7 string is null");
				return 0.0;
			}
			if (!StringUtil.isNumber(string)) {
				ErrorLog.println("CSVToPowerLineDxf0Action::DataSetRow::getLengthColumn7 string=[" + string + "]");
				return 0.0;
			}
			return StringUtil.parseDouble(string);
		}
		
		double getLengthReal() {
			// Plan distance between the two end points; Z plays no part. From (0,0) to (30,40) it
			// is 50.
			double diffX = termX - initX;
			double diffY = termY - initY;
			return Math.sqrt(diffX * diffX + diffY * diffY);
		}
		
		double getWidth() {
			/*
			 * 8列: 代表幅
			 */
			String string = stringRow[8];
			// Missing or non-numeric width is logged and read as 0.0, which reduces the band
			// offsets to zero.
			if (string == null || string.length() == 0) {
				ErrorLog.println("CSVToPowerLineDxf0Action::DataSetRow::getWidth string is null");
				return 0.0;
			}
			if (!StringUtil.isNumber(string)) {
				ErrorLog.println("CSVToPowerLineDxf0Action::DataSetRow::getWidth string=[" + string + "]");
				return 0.0;
			}
			return StringUtil.parseDouble(string);
		}
		
		Polyline3d createPolyline3dWhole() {
			// CENTER用なので、端の高さが異なるケースがあるので、ElevationZeroを使用する
			Polyline3d polyline3d = new Polyline3d(2);
			polyline3d.add(initX, initY, elevationZero);
			polyline3d.add(termX, termY, elevationZero);
			return polyline3d;
		}
		
		Polyline3d createPolyline3dDef() {
			double diffX = termX - initX;
			double diffY = termY - initY;
			double length = Math.sqrt(diffX * diffX + diffY * diffY);
			
			double length0 = getLengthColumn7();
			
			// Places the end at the column-7 distance along the start-to-end direction: from (0,0)
			// toward (30,40) with column 7 of 45 it lands at (27,36).
			double tX = initX + length0 * diffX / length;
			double tY = initY + length0 * diffY / length;
			// 老番
			Polyline3d polyline3d = new Polyline3d(2);
			polyline3d.add(initX, initY, elevationZero);
			polyline3d.add(tX, tY, elevationZero);
			return polyline3d;
		}
		
		Polyline3d[] createPolyline3dJumoku() {
			if (dataSetJumoku == null) return null;

			double diffX = termX - initX;
			double diffY = termY - initY;
			double length = Math.sqrt(diffX * diffX + diffY * diffY);
			
			// Unit direction of the span, used to push range ends past the span's end points.
			double xx = diffX / length;
			double yy = diffY / length;
			
			Polyline3d[] polyline3d = new Polyline3d[this.dataSetJumoku.length];
			for (int ii = 0; ii < this.dataSetJumoku.length; ii++) {
				// Range start as a fraction of the span: distInit 15 on a 50-long span lies 30% of
				// the way along.
				double diffX0 = diffX * (this.dataSetJumoku[ii].distInit / length);
				double diffY0 = diffY * (this.dataSetJumoku[ii].distInit / length);
				double tX = diffX0 + initX;
				double tY = diffY0 + initY;
				
				// A range starting at 0 on the first row of a line (no previous row, or a previous
				// row with another line number) starts offsetJumoku before the start point.
				if (this.dataSetJumoku[ii].distInit == 0.0) {
					// 条線の始点ではオフセット分手前に延長する
					int segment = this.getSegment();
					int previousSegment = -1;
					if (dataSetRowPrev != null) previousSegment = dataSetRowPrev.getSegment();
					if (segment != previousSegment) {
						double offsetJumoku = csvToPowerLineDxf0Dialog.getOffsetJumoku();
						tX = initX - offsetJumoku * xx;
						tY = initY - offsetJumoku * yy;
					}
				}
				
				diffX0 = diffX * (this.dataSetJumoku[ii].distTerm / length);
				diffY0 = diffY * (this.dataSetJumoku[ii].distTerm / length);
				double tX0 = diffX0 + initX;
				double tY0 = diffY0 + initY;
				// A range that reaches column 7 within DISTANCE_SAME snaps to the real end point,
				// absorbing any gap between column 7 and the end points; on the last row of a line
				// it is pushed offsetJumoku further.
				if (this.dataSetJumoku[ii].termTerm) {
					tX0 = termX;
					tY0 = termY;
					// 条線の終点ではオフセット分先に延長する
					int segment = this.getSegment();
					int nextSegment = -1;
					if (dataSetRowNext != null) nextSegment = dataSetRowNext.getSegment();
					if (segment != nextSegment) {
						double offsetJumoku = csvToPowerLineDxf0Dialog.getOffsetJumoku();
						tX0 = termX + offsetJumoku * xx;
						tY0 = termY + offsetJumoku * yy;
					}
				}
				// Each range becomes a two-point segment at elevationZero, later pooled and
				// chained by createPolygonJumoku.
				polyline3d[ii] = new Polyline3d(2);
				polyline3d[ii].add(tX, tY, elevationZero);
				polyline3d[ii].add(tX0, tY0, elevationZero);
			}
			
			return polyline3d;
		}
		
		/**
		 * orderADD is a one-element in/out counter carried from row to row. It ends as 1 after a
		 * row with a single run or none and otherwise as that row's run count. Such a row draws no
		 * dividers.
		 */
		Polyline3d[] createPolyline3dSection(int[] orderADD) {
			if (lengthOnOff == null || lengthOnOff.length == 1) {
				orderADD[0] = 1;
				return null;
			}
			
			// Dividers are drawn between two lines parallel to the span at halfWidth on either
			// side, so each crosses the band's full width.
			double diffX = termX - initX;
			double diffY = termY - initY;
			double length = Math.sqrt(diffX * diffX + diffY * diffY);
			double[] xA = new double[2];
			double[] yA = new double[2];
			double[] xB = new double[2];
			double[] yB = new double[2];
			double halfWidth = getWidth() / 2.0;
			
			// getParallelSegment reports through Geom2d's static fields, so each side is copied
			// out right after its own call, before the next call.
			Geom2d.getParallelSegment(initX, initY, termX, termY, true, halfWidth); // boolean inside
			xA[0] = Geom2d.parallelX0;
			yA[0] = Geom2d.parallelY0;
			xA[1] = Geom2d.parallelX1;
			yA[1] = Geom2d.parallelY1;
			Geom2d.getParallelSegment(initX, initY, termX, termY, false, halfWidth); // boolean inside
			xB[0] = Geom2d.parallelX0;
			yB[0] = Geom2d.parallelY0;
			xB[1] = Geom2d.parallelX1;
			yB[1] = Geom2d.parallelY1;

			ArrayList<Polyline3d> polyline3dArrayList = new ArrayList<Polyline3d>(10);
			double end = 0.0;
			double diffX0;
			double diffY0;
			for (int jj = 0; jj < this.lengthOnOff.length; jj++) {
				double length0 = this.lengthOnOff[jj];
				// The first run decides the start divider: it is drawn when the counter is even,
				// which includes 0 for the first row, or exactly 1; an odd count above 1 left by
				// the previous row suppresses it.
				if (jj == 0) {
					boolean firstAdd = false;
					if (orderADD[0] % 2 == 0) {
						firstAdd = true;
					} else if (orderADD[0] == 1) {
						if (this.lengthOnOff.length > 1) {
							firstAdd = true;
						}
					}
					if (firstAdd) {
						// 初端の区切り線
						Polyline3d polyline3d0 = new Polyline3d(2);
						// Multiplying by 0.0 keeps the start divider at the offset lines' first
						// points.
						diffX0 = (xB[1] - xB[0]) * 0.0;
						diffY0 = (yB[1] - yB[0]) * 0.0;
						polyline3d0.add(xB[0] + diffX0, yB[0] + diffY0, elevationZero);
						diffX0 = (xA[1] - xA[0]) * 0.0;
						diffY0 = (yA[1] - yA[0]) * 0.0;
						polyline3d0.add(xA[0] + diffX0, yA[0] + diffY0, elevationZero);
						polyline3dArrayList.add(polyline3d0);
					}
					// Divider at the end of the first run, at fraction end/length of the offset
					// lines: a first run of 10 on a 50-long span lies 20% along.
					if (length0 > 0) {
						end += length0;
						Polyline3d polyline3d0 = new Polyline3d(2);
						diffX0 = (xB[1] - xB[0]) * (end / length);
						diffY0 = (yB[1] - yB[0]) * (end / length);
						polyline3d0.add(xB[0] + diffX0, yB[0] + diffY0, elevationZero);
						diffX0 = (xA[1] - xA[0]) * (end / length);
						diffY0 = (yA[1] - yA[0]) * (end / length);
						polyline3d0.add(xA[0] + diffX0, yA[0] + diffY0, elevationZero);
						polyline3dArrayList.add(polyline3d0);
					}
				} else {
					// Later runs of zero or less add no divider; a positive run adds one at its
					// cumulative end unless it is the last entry. Runs 10,5,35 on a 50-long span
					// give dividers at 0, 10 and 15.
					if (!(length0 > 0)) continue;
					end += length0;
					if (jj + 1 < this.lengthOnOff.length) {
						// 最終以外の場合のみ区切り線を追加する
						Polyline3d polyline3d0 = new Polyline3d(2);
						diffX0 = (xB[1] - xB[0]) * (end / length);
						diffY0 = (yB[1] - yB[0]) * (end / length);
						polyline3d0.add(xB[0] + diffX0, yB[0] + diffY0, elevationZero);
						diffX0 = (xA[1] - xA[0]) * (end / length);
						diffY0 = (yA[1] - yA[0]) * (end / length);
						polyline3d0.add(xA[0] + diffX0, yA[0] + diffY0, elevationZero);
						polyline3dArrayList.add(polyline3d0);
					}
				}
				orderADD[0] = this.lengthOnOff.length;
			}
			
			if (polyline3dArrayList.isEmpty()) return null;
			Polyline3d[] polyline3d = Polyline3dUtil.systemArraycopy(polyline3dArrayList);
			return polyline3d;
		}
		
		void setUpDataSetJumoku() {
			
			double column7 = getLengthColumn7();
			ArrayList<DataSetJumoku> arrayList = new ArrayList<DataSetJumoku>(10);
			double end = 0.0;
			double begin0 = 0.0;
			// prevFlag 0 means the next positive value is a tree run and 1 means it is a gap that
			// only moves the start; it starts at 0 so the first value is a run.
			int prevFlag = 0;
			for (int ii = 9; ii < stringRow.length; ii++) {
				if (stringRow[ii] == null || stringRow[ii].length() == 0) break;
				double double0 = StringUtil.parseDouble(stringRow[ii]);
				// 0以下の値は区切りとして扱う
				if (double0 <= 0.0) {
					// A value of 0 or less makes the next positive value a gap: 0,10,20 gives one
					// run from 10 to 30.
					prevFlag = 1;
					continue;
				}
				// These are the raw cells, without the column-7 adjustment made in initialize0,
				// and values of 0 or less are handled before the 9999 stop.
				if (double0 >= 9999) break;
				end +=  double0;
				if (prevFlag != 0) {
					begin0 = end;
					prevFlag = 0;
				} else {
					// Run ends are compared with column 7, not the real distance: 10,5,20 with
					// column 7 of 35 give runs 0..10 and 15..35, the second flagged as reaching
					// the span end.
					boolean termTerm = (Math.abs(end - column7) < DISTANCE_SAME);
					prevFlag = 1;
					arrayList.add(new DataSetJumoku(begin0, end, termTerm));
				}
			}
			
			if(arrayList.isEmpty()) return;
			
			Object[] objectRow = arrayList.toArray();
			dataSetJumoku = new DataSetJumoku[objectRow.length];
			System.arraycopy(objectRow, 0, dataSetJumoku, 0, objectRow.length);
			
		}

	}
	
	private class DataSetJumoku {
		/**
		 * Distances from the row's start point; termTerm marks a run ending at the span end.
		 */
		double distInit;
		double distTerm;
		boolean termTerm;
		
		DataSetJumoku(double begin, double end, boolean termTerm) {
			distInit = begin;
			distTerm = end;
			this.termTerm = termTerm;
		}
	}

	private class DataSetInvest {
		/**
		 * Start and end distance along the span, taken from even-indexed runs of lengthOnOff.
		 */
		double distanceInit;
		double distanceTerm;
		double initX;
		double initY;
		double termX;
		double termY;
		
		DataSetInvest(double begin, double end) {
			distanceInit = begin;
			distanceTerm = end;
		}
		
		void initialize(double initX0, double initY0, double termX0, double termY0) {
			double diffX = termX0 - initX0;
			double diffY = termY0 - initY0;
			double length = Math.sqrt(diffX * diffX + diffY * diffY);
			
			// Coordinates lie on the straight line from start to end: distance 10 on (0,0) to
			// (30,40) gives (6,8).
			double xx = diffX / length;
			double yy = diffY / length;
			
			initX = distanceInit * xx + initX0;
			initY = distanceInit * yy + initY0;
			termX = distanceTerm * xx + initX0;
			termY = distanceTerm * yy + initY0;
		}
		
		Polyline3d createPolyline3d() {
			// Drawn flat at elevationZero; processSaveDxfCheck lifts it with setZ.
			Polyline3d polyline3d = new Polyline3d(2);
			polyline3d.add(initX, initY, elevationZero);
			polyline3d.add(termX, termY, elevationZero);
			return polyline3d;
		}
	}

}
