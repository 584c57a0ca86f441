/*
 * Builds a rectangle polygon shapefile from a CSV in which each row gives a sheet's lower-left X,
 * Y, width, height and name. actionPerformed shows the dialog, then spawn runs runProcessing on a
 * new thread, which wraps processAndReport with a wait cursor, a progress monitor and memory-error
 * handling. convertCsvToShp reads rows, writes the shapefile, fills the confirm list and returns
 * the centre of all rectangles. processAndReport uses that centre as the reference coordinate when
 * no map data is loaded.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;

import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.DataProcess;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.OptOpt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 図郭のCSVから矩形シェープファイル保存を行うアクションクラス
 */
public class SHPConvertCsv2SheetShpAction extends MeasurableAction
{
	private static final long serialVersionUID = 1L;
		
	private static final String MENU_NAME = "図郭のCSVから矩形シェープファイル保存";
	/**
	 * Used both as the single attribute column defined in createShpData and as the key each
	 * record's name is stored under, so the two must stay identical.
	 */
	private static final String FIELD_NAME_FILE_NAME = "name"; 
	
	/**
	 * Passed, negated, to the shapefile writer to choose its output variant; actionPerformed can
	 * force it to true.
	 */
	private boolean hasLicense;
	private SHPConvertCsv2SheetShpDialog shpConvertCsv2SheetShpDialog;
	private AppMediator appMediator;

	/**
	 * コンストラクタ
	 */
	public SHPConvertCsv2SheetShpAction(boolean hasLicense, AppMediator appMediator)
	{
		super(MENU_NAME + "...");
		
		this.hasLicense = hasLicense;
		this.appMediator = appMediator;
	}
	
	/**
	 * アクション実行時の処理
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// The option check runs on every invocation, so once true the license flag stays true for
		// this action instance.
		if (OptOpt.optionAerotech()) {
			hasLicense = true;
		}

		super.measureInitialize();
		
		appMediator.popReportPanel();
		
		LandFrame landFrame = appMediator.getLandFrame();
		
		// The dialog is built, packed and centred only once; later runs reuse it and only call
		// initialize again.
		if (shpConvertCsv2SheetShpDialog == null) { 
			shpConvertCsv2SheetShpDialog = new SHPConvertCsv2SheetShpDialog(MENU_NAME, appMediator, landFrame);
			shpConvertCsv2SheetShpDialog.initialize();
			shpConvertCsv2SheetShpDialog.pack();
			shpConvertCsv2SheetShpDialog.setLocationToCenter(landFrame);
		} else {
			shpConvertCsv2SheetShpDialog.initialize();
		}
		
		shpConvertCsv2SheetShpDialog.show();
		if (shpConvertCsv2SheetShpDialog.isOK() == false) { 
			return;
		}
		
		appMediator.messageToStatusbar(null);
		
		// Conversion runs off the event thread so the dialog closes and the progress monitor can
		// repaint.
		spawn();
	}
	
	private void spawn()
	{
		Runnable runner = new Runnable()
		{
			public void run()
			{
				runProcessing();
			}
		};
		
		Thread thread = new Thread(runner);
		thread.start();
	}

	private void runProcessing()
	{
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();

		// The previous cursor is saved first so the finally block can restore it even on failure.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		
		final String processTitle = MENU_NAME;
		MonitorMulti monitorMulti = new MonitorMulti(this, processTitle);
		monitorMulti.spawn(appMediator.getLandFrame());

		try {
			processAndReport();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + processTitle + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			landFrame.setCursor(cursor);
			// Set in finally so the measuring monitor learns the job ended even after an error.
			measureProcessDone = true;
		}
	}
	
	private void processAndReport()
	{
		Performance p = new Performance();
		LandReport landReport = appMediator.getLandReport();

		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		CheckInfo checkInfoChecked = new CheckInfo(1000);
		CheckInfo checkInfoConfirm = new CheckInfo(1000);

		Point3d callFrameSetPan = convertCsvToShp(checkInfoChecked, checkInfoConfirm);

		// A null centre means no valid rectangle was produced, so the view is left alone; an
		// existing map keeps its reference coordinate too.
		if (callFrameSetPan != null) {
			if (DataProcess.hasMapData(appMediator) == false) { 
				appMediator.updateRefCoord(callFrameSetPan, 0, 0);	
			}
		}

		// The cancel flag is read here, after convertCsvToShp has returned; when set, the check
		// lists are not handed to the mediator.
		if (measureCanceled == true) { 
			landReport.report(Reportable.WARNING, "処理が途中でキャンセルされました");
		} else {
			appMediator.setCheckInfoChecked(checkInfoChecked, MENU_NAME);
			appMediator.setCheckInfoConfirm(checkInfoConfirm);
			// The checked list wins over the confirm list when both have entries; this conversion
			// only fills the confirm list.
			if (checkInfoChecked.size() > 0) {
				appMediator.popCoordListPanelChecked1();
			} else if (checkInfoConfirm.size() > 0) {
				appMediator.popCoordListPanelConfirm();
			}
		}

		appMediator.updateDraw();
		appMediator.draw2D();

		p.report(landReport);
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, p.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		appMediator.showReportLastRow();
	}
	
	private Point3d convertCsvToShp(CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm)
	{
		LandReport landReport = appMediator.getLandReport();
		final String inputCsv = shpConvertCsv2SheetShpDialog.getInputCsv();
		
		File inputCsvFile = new File(inputCsv);
		CSVData csvData = new CSVData();
		// A failed read already reports through landReport, so null is returned without a further
		// message.
		if (csvData.readCsvFile(inputCsvFile.getAbsolutePath(), inputCsvFile.getName(), landReport) == false) { 
			return null;
		}
		
		final int rowCount = csvData.getRowCount();
		if (rowCount == 0) { 
			landReport.report(Reportable.WARNING, "ファイル" + inputCsv + "には行がありません");
			return null;
		}
		
		final String outputShp = shpConvertCsv2SheetShpDialog.getOutputShp();
		String newName = StringUtil.appendExtension(outputShp, "shp", true);
		File newFile = new File(newName);
		SHPData newShpData = createShpData(newFile);
		if (newShpData == null) {
			return null;
		}

		// Counts accepted rows only, starting the confirm-list numbering at 1; skipped rows leave
		// no gap.
		int recordNumber = 0;
		Rect2d rect2dWhole = new Rect2d();
		for (int row = 0; row < rowCount; row++) {
			int colCount = csvData.getColumnCount(row);
			// Rows with fewer than five columns are reported with a 1-based row number and
			// skipped; extra columns are ignored.
			if (colCount < 5) { 
				landReport.report(Reportable.WARNING, "ファイル" + inputCsv + "の" + (row + 1) + "行は5列ありません");
				continue;
			}
			
			String s1 = csvData.getString(row, 0);
			String s2 = csvData.getString(row, 1);
			String s3 = csvData.getString(row, 2);
			String s4 = csvData.getString(row, 3);
			String s5 = csvData.getString(row, 4);

			// Trailing then leading spaces are stripped so padded cells pass the empty and numeric
			// checks.
			String rs1 = StringUtil.removeLastSpace(s1);
			String rs2 = StringUtil.removeLastSpace(s2);
			String rs3 = StringUtil.removeLastSpace(s3);
			String rs4 = StringUtil.removeLastSpace(s4);
			String rs5 = StringUtil.removeLastSpace(s5);

			String r1 = StringUtil.removeFirstSpace(rs1);
			String r2 = StringUtil.removeFirstSpace(rs2);
			String r3 = StringUtil.removeFirstSpace(rs3);
			String r4 = StringUtil.removeFirstSpace(rs4);
			String r5 = StringUtil.removeFirstSpace(rs5);

			if (r1 == null || r1.length() == 0 || r2 == null || r2.length() == 0 ||
				r3 == null || r3.length() == 0 || r4 == null || r4.length() == 0 ||
				r5 == null || r5.length() == 0) {
				landReport.report(Reportable.WARNING, "ファイル" + inputCsv + "の" + (row + 1) + "行には空白の列があります");
				continue;
			}

			final String ss1 = "「" + r1 + "」が数値ではありません"; 
			final String ss2 = "「" + r2 + "」が数値ではありません"; 
			final String ss3 = "「" + r3 + "」が数値ではありません"; 
			final String ss4 = "「" + r4 + "」が数値ではありません"; 
			// Only the first four columns must be numeric; the fifth is the name and just needs to
			// be non-empty. Checking stops at the first bad column.
			if (StringUtil.isNumber(r1) == false) { 
				landReport.report(Reportable.WARNING, "ファイル" + inputCsv + "の" + (row + 1) + "行1列" + ss1);
				continue;
			} else if (StringUtil.isNumber(r2) == false) { 
				landReport.report(Reportable.WARNING, "ファイル" + inputCsv + "の" + (row + 1) + "行2列" + ss2);
				continue;
			} else if (StringUtil.isNumber(r3) == false) { 
				landReport.report(Reportable.WARNING, "ファイル" + inputCsv + "の" + (row + 1) + "行3列" + ss3);
				continue;
			} else if (StringUtil.isNumber(r4) == false) { 
				landReport.report(Reportable.WARNING, "ファイル" + inputCsv + "の" + (row + 1) + "行4列" + ss4);
				continue;
			}
			
			double d1 = StringUtil.parseDouble(r1);
			double d2 = StringUtil.parseDouble(r2);
			double d3 = StringUtil.parseDouble(r3);
			double d4 = StringUtil.parseDouble(r4);

			// The first pair is the lower-left corner and the next two are extents, e.g. 100, 200,
			// 50, 30 gives corners (100,200) and (150,230).
			final double x1 = d1;
			final double y1 = d2;
			final double x2 = x1 + d3;
			final double y2 = y1 + d4;
			final double z = 0.0; 

			// Five points close the ring by repeating the start, tracing left edge up, top, right
			// edge down, bottom.
			Polyline3d polyline3d = new Polyline3d(5);
			polyline3d.add(x1, y1, z);
			polyline3d.add(x1, y2, z);
			polyline3d.add(x2, y2, z);
			polyline3d.add(x2, y1, z);
			polyline3d.add(x1, y1, z);

			SHPRecord record = newShpData.createNewRecord();
			record.setAttributeString(FIELD_NAME_FILE_NAME, r5);
			record.addElement(new SHPPolyline(polyline3d, false, false, record));
			newShpData.addRecord(record);
			// The record number is the data size after adding, so it is 1-based and matches
			// recordNumber.
			record.setRecordNumber(newShpData.size());
			recordNumber++;

			// A copy goes to the check list so the record's polyline is not shared with it; the
			// same copy serves as both geometry arguments.
			Polyline3d polyline3dTemp = (Polyline3d)polyline3d.clone();
			// Centre of the rectangle, e.g. (125, 215) for the example corners above.
			final Point3d center = new Point3d((x1 + x2) / 2.0, (y1 + y2) / 2.0, 0.0);
			checkInfoConfirm.addInfo(recordNumber, r5, polyline3dTemp, center, polyline3dTemp);
			rect2dWhole.expand(polyline3dTemp);
		}

		// Nothing is written when every row was rejected, so no empty shapefile is created.
		if (newShpData.hasAliveShape()) { 
			// True exactly when no license is held.
			final boolean isShapeJOGAMPVersion = hasLicense == true ? false : true;
			SHPWriteUtil.writeShpPoly(newShpData.getFullName(), newShpData,
				0, -1, false, landReport, isShapeJOGAMPVersion);
			landReport.report(Reportable.REPORT, newShpData.getFullName() +
				"を保存しました レコード数=" + newShpData.getRecordSize());
		}
		
		// The returned centre is the middle of the union of all rectangles, not of any single
		// sheet.
		if (rect2dWhole.isValid() == true) {
			Chk.wrt(getClass().getSimpleName() + "::process2 " + "rect2dWhole " + rect2dWhole.toString());
			final double x = (rect2dWhole.minX + rect2dWhole.maxX) / 2.0;
			final double y = (rect2dWhole.minY + rect2dWhole.maxY) / 2.0;
			Point3d callFrameSetPan = new Point3d(x, y, 0.0);
			return callFrameSetPan;
		}

		return null;
	}

	private SHPData createShpData(File file)
	{
		LandReport landReport = appMediator.getLandReport();
		// One-element arrays describe the single character field; decimal, max-length and align
		// entries stay at their default 0.
		final String[] fieldName = new String[1];
		final char[] fieldType = new char[1];
		final int[] fieldLength = new int[1];
		final int[] fieldDecimal = new int[1];
		final int[] fieldMaxLength = new int[1]; 
		final int[] fieldAlignType = new int[1];

		fieldName[0] = FIELD_NAME_FILE_NAME;
		fieldType[0] = 'C';
		fieldLength[0] = 20;
		
        // Records are stored as polygons even though each element is a closed polyline ring.
        SHPData shpData = new SHPData(SHPData.SHAPE_TYPE_POLYGON_0, file.getName(), file.getAbsolutePath(),
        	fieldName, fieldType, fieldLength, fieldDecimal, fieldMaxLength, fieldAlignType, landReport);
        shpData.setEditable();
        
        return shpData;
	}
}
