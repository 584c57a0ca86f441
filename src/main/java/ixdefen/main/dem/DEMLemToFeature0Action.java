/*
 * Reads LEM elevation points for each .lem sheet in a folder, resamples them on the sheet's grid
 * and derives per-cell terrain measures. These are plane-fit slope, direction, deviation and mean
 * curvature, a Laplacian, openness above and below ground, eight-facet slope with flow lines, and
 * Sobel slope, a Mexican-hat sum and an eigenvalue ratio. actionPerformed checks the dialog and
 * starts a worker thread; processAllSheets opens the combined outputs and calls processSheet per
 * file, which calls processGridPoint per cell. Flow lines are finally merged into catchment
 * polygons. All methods share the scratch point point3dTmp.
 */
package ixdefen.main.dem;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.welratro.algorithm.Eigenvalue;
import jp.co.welratro.algorithm.PlaneEquation;

import ixdefen.check.PointChecker;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.lem.LEMFileUtil;
import ixdefen.file.lem.LEMParsable;
import ixdefen.file.lem.LEMParser;
import ixdefen.file.lem.LEMReadUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.net.NetLink;
import ixdefen.net.NetNode;
import ixdefen.net.NetUtil;
import ixdefen.net.NetWork;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.SortDouble;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

// LEMの点群を読み込んで，斜面勾配・方位，ラプラシアン，地上開度・地下開度，尾根谷度などを計算して
// 格子画像とcsv，shpに出力する．
public class DEMLemToFeature0Action extends MeasurableAction implements LEMParsable {
	/**
	 * Used as the menu label, the monitor title, the report prefix and the status bar text.
	 */
	private static final String MENU_NAME = "LEMから特徴抽出";
	/**
	 * Built once on first use and reused afterwards; its getters and isSaveFieldNN flags are read
	 * again on the worker thread while sheets are processed, so the dialog state must not change
	 * during a run.
	 */
	private DEMLemToFeature0Dialog demLemToFeature0Dialog;
	
	/**
	 * Attribute name of the catchment ID; createShpDataFlowArea declares it and addRecordFlowArea
	 * fills it, so both rely on this one constant.
	 */
	static final String FIELD_NAME_FLOW_REGION = "D集水域";
	static final int FIELD_LENGTH_FLOW_REGION = 16;
	/**
	 * Marker stored in degree results such as slope and direction when no value could be computed;
	 * callers test direction >= 0 before writing, so every valid direction must stay within
	 * 0..360.
	 */
	private static final double UNDEF_RADIAN = -1.0;
	private static final int DECIMAL_PLACE_DEGREE = 1;
	private static final int DECIMAL_PLACE_CURVATURE = 5;
	private static final int SHEET_WIDTH = 2000;
	private static final int SHEET_HEIGHT = 1500;
	private static final String ALTITUDE_OUT = "-1111";
	private static final String ALTITUDE_WATER = "-9999";
	private static final int SEGMENT_PER_TILE = 30;
	private static final int POINT_PER_TILE = 30;
	private static final int RGB_OUT = 0xff808080;
	private static final int RGB_WATER = 0xff000094;
	private static final int RGB_BOUNDARY = 0xffffffff;
	private static final int RGB_OFFSET = -1;
	private static final double DEGREE_MIN = 240.0;
	private static final double DEGREE_MAX = 0.0;
	private static final double ELEVATION_ANGLE_90 = 90.0;
	private static final String REPORT_CSV = "report.csv";
	private static final int PART_NUMBER = 16;
	/**
	 * The Laplacian is mapped linearly onto gray over this range: -1.28 gives 255, 0 gives 127 and
	 * +1.28 gives 0, with values outside clamped.
	 */
	private static final double LAPLACIAN_MIN = -1.28;
	private static final double LAPLACIAN_MAX = +1.28;
	private AppMediator appMediator;
	/**
	 * Both counters are reset to zero by prepareAndProcess at the start of every run.
	 */
	private int consecutiveChecked; // チェック点
	private int consecutiveConfirm; // 要確認点
	/**
	 * Filled by processPoint while LEMParser reads the files for one sheet, then cleared and set
	 * to null once copied into an array; it must be non-null whenever readLemFile can call back
	 * into processPoint.
	 */
	private ArrayList arrayListPoint3d;
	/**
	 * Scratch point reused by every altitude lookup: x and y are set, getAltitude writes z, and
	 * the caller must copy z before the next lookup overwrites it. Because of this the instance
	 * must not process on two threads at once.
	 */
	private Point3d point3dTmp = new Point3d();
	private double tmpValueMin = Double.POSITIVE_INFINITY;
	private double tmpValueMax = Double.NEGATIVE_INFINITY;
	
	/**
	 * The menu label is the menu name with an ellipsis; the mediator supplies the frame, report,
	 * status bar and scene for every later step.
	 */
	public DEMLemToFeature0Action(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}
	
	/**
	 * Runs on the event thread: shows the dialog, checks the input folder and every named output
	 * folder, and only then starts the worker. A failed check shows a warning and returns before
	 * anything is read or written. Folder names 14 and 15 and the combined CSV and shapefile names
	 * are taken as given here.
	 */
	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		super.measureInitialize();
		
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is created, packed and centred only once; later runs keep its position and
		// only re-initialise its contents.
		if (demLemToFeature0Dialog == null) {
			demLemToFeature0Dialog = new DEMLemToFeature0Dialog(MENU_NAME, appMediator);
			demLemToFeature0Dialog.initialize();
			demLemToFeature0Dialog.pack();
			demLemToFeature0Dialog.setLocationToCenter(landFrame);
		}
		else {
			demLemToFeature0Dialog.initialize();
		}
		demLemToFeature0Dialog.show();
		// isOK is read after show returns; a cancelled dialog ends the action before any file is
		// touched.
		if (!demLemToFeature0Dialog.isOK()) {
			return;
		}

		String inputFileName = demLemToFeature0Dialog.getFolderLem();
		if (inputFileName == null || inputFileName.length() == 0) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return;
		}
		File fileDirectory = new File(inputFileName);
		if (! fileDirectory.exists()) {
			appMediator.showWarningDialog("フォルダ[" + inputFileName + "]がありません");
			return;
		}
		if (! fileDirectory.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + inputFileName + "]はフォルダではありません");
			return;
		}
		// listFiles returns null when the path cannot be listed, so null and an empty listing end
		// with the same warning.
		File[] files = fileDirectory.listFiles();
		if (files == null || files.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + inputFileName + "]にファイルがありません");
			return;
		}
		// Only names with the lem extension, as judged by StringUtil.isSameExtension, are kept;
		// every other entry is ignored.
		ArrayList arrayListFile = new ArrayList(files.length);
		for (int i = 0; i < files.length; i++) {
			if (StringUtil.isSameExtension(files[i].getName(), "lem")) {
				arrayListFile.add(files[i]);
			}
		}
		if (arrayListFile.isEmpty()) {
			appMediator.showWarningDialog("フォルダ[" + inputFileName + "]に.lemファイルがありません");
			return;
		}
		// The list is untyped, so its contents are copied into a File array for the worker.
		Object[] arrayLem = arrayListFile.toArray();
		File[] fileArrayLem = new File[arrayLem.length];
		System.arraycopy(arrayLem, 0, fileArrayLem, 0, arrayLem.length);
		
		// Each optional output folder from 02 to 25 is checked the same way: a null or empty name
		// switches that output off, while a name that does not exist on disk or is not a directory
		// stops the run.
		String saveFolderName2 = demLemToFeature0Dialog.getFolderSave02();
		if (saveFolderName2 != null && saveFolderName2.length() > 0) {
			File fileDirectory2 = new File(saveFolderName2);
			if (! fileDirectory2.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName2 + "]がありません");
				return;
			}
			if (! fileDirectory2.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName2 + "]はフォルダではありません");
				return;
			}
		}
		String saveFolderName3 = demLemToFeature0Dialog.getFolderSave03();
		if (saveFolderName3 != null && saveFolderName3.length() > 0) {
			File fileDirectory3 = new File(saveFolderName3);
			if (! fileDirectory3.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName3 + "]がありません");
				return;
			}
			if (! fileDirectory3.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName3 + "]はフォルダではありません");
				return;
			}
		}
		String saveFolderName4 = demLemToFeature0Dialog.getFolderSave04();
		if (saveFolderName4 != null && saveFolderName4.length() > 0) {
			File fileDirectory4 = new File(saveFolderName4);
			if (! fileDirectory4.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName4 + "]がありません");
				return;
			}
			if (! fileDirectory4.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName4 + "]はフォルダではありません");
				return;
			}
		}
		String saveFolderName5 = demLemToFeature0Dialog.getFolderSave05();
		if (saveFolderName5 != null && saveFolderName5.length() > 0) {
			File fileDirectory5 = new File(saveFolderName5);
			if (! fileDirectory5.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName5 + "]がありません");
				return;
			}
			if (! fileDirectory5.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName5 + "]はフォルダではありません");
				return;
			}
		}
		String saveFolderName6 = demLemToFeature0Dialog.getFolderSave06();
		if (saveFolderName6 != null && saveFolderName6.length() > 0) {
			File fileDirectory6 = new File(saveFolderName6);
			if (! fileDirectory6.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName6 + "]がありません");
				return;
			}
			if (! fileDirectory6.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName6 + "]はフォルダではありません");
				return;
			}
		}
		String saveFolderName7 = demLemToFeature0Dialog.getFolderSave07();
		if (saveFolderName7 != null && saveFolderName7.length() > 0) {
			File fileDirectory7 = new File(saveFolderName7);
			if (! fileDirectory7.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName7 + "]がありません");
				return;
			}
			if (! fileDirectory7.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName7 + "]はフォルダではありません");
				return;
			}
		}
		String saveFolderName8 = demLemToFeature0Dialog.getFolderSave08();
		if (saveFolderName8 != null && saveFolderName8.length() > 0) {
			File fileDirectory8 = new File(saveFolderName8);
			if (! fileDirectory8.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName8 + "]がありません");
				return;
			}
			if (! fileDirectory8.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName8 + "]はフォルダではありません");
				return;
			}
		}
		String saveFolderName9 = demLemToFeature0Dialog.getFolderSave09();
		if (saveFolderName9 != null && saveFolderName9.length() > 0) {
			File fileDirectory9 = new File(saveFolderName9);
			if (! fileDirectory9.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName9 + "]がありません");
				return;
			}
			if (! fileDirectory9.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName9 + "]はフォルダではありません");
				return;
			}
		}
		String saveFolderName12 = demLemToFeature0Dialog.getFolderSave12();
		if (saveFolderName12 != null && saveFolderName12.length() > 0) {
			File fileDirectory12 = new File(saveFolderName12);
			if (! fileDirectory12.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName12 + "]がありません");
				return;
			}
			if (! fileDirectory12.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName12 + "]はフォルダではありません");
				return;
			}
		}
		String saveFolderName13 = demLemToFeature0Dialog.getFolderSave13();
		if (saveFolderName13 != null && saveFolderName13.length() > 0) {
			File fileDirectory13 = new File(saveFolderName13);
			if (! fileDirectory13.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName13 + "]がありません");
				return;
			}
			if (! fileDirectory13.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName13 + "]はフォルダではありません");
				return;
			}
		}
		String saveFolderName22 = demLemToFeature0Dialog.getFolderSave22();
		if (saveFolderName22 != null && saveFolderName22.length() > 0) {
			File fileDirectory22 = new File(saveFolderName22);
			if (! fileDirectory22.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName22 + "]がありません");
				return;
			}
			if (! fileDirectory22.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName22 + "]はフォルダではありません");
				return;
			}
		}
		String saveFolderName23 = demLemToFeature0Dialog.getFolderSave23();
		if (saveFolderName23 != null && saveFolderName23.length() > 0) {
			File fileDirectory23 = new File(saveFolderName23);
			if (! fileDirectory23.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName23 + "]がありません");
				return;
			}
			if (! fileDirectory23.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName23 + "]はフォルダではありません");
				return;
			}
		}
		String saveFolderName24 = demLemToFeature0Dialog.getFolderSave24();
		if (saveFolderName24 != null && saveFolderName24.length() > 0) {
			File fileDirectory24 = new File(saveFolderName24);
			if (! fileDirectory24.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName24 + "]がありません");
				return;
			}
			if (! fileDirectory24.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName24 + "]はフォルダではありません");
				return;
			}
		}
		String saveFolderName25 = demLemToFeature0Dialog.getFolderSave25();
		if (saveFolderName25 != null && saveFolderName25.length() > 0) {
			File fileDirectory25 = new File(saveFolderName25);
			if (! fileDirectory25.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName25 + "]がありません");
				return;
			}
			if (! fileDirectory25.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName25 + "]はフォルダではありません");
				return;
			}
		}

		// Brings the report panel forward before the worker starts writing to it.
		appMediator.popReportPanel();
		// Hands the work to a new thread so the event thread returns at once; progress is shown by
		// the monitor that process opens.
		spawn(fileArrayLem);
	}
	
	/**
	 * Starts one plain thread per run that calls process with the chosen files; the thread is not
	 * joined or kept.
	 */
	private void spawn(File[] fileLem) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				process(fileLem);
			}
		};
		new Thread(runner).start();
	}
	
	/**
	 * Wraps the whole run with a wait cursor, a progress monitor and report entries. The finally
	 * block restores the cursor, reports timing and memory and sets measureProcessDone in every
	 * outcome, including the early returns from both catch blocks.
	 */
	private void process(File[] fileArrayLem) {
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));
		LandStatusBar landStatusBar = appMediator.getLandStatusBar();
		landStatusBar.message("LEMから特徴抽出開始...");
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor oldCursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			// The monitor is given this action, so it follows the inherited measure fields that
			// processSheet and processLineToArea update.
			MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
			monitorMulti.spawn(appMediator.getLandFrame());
			processLemFiles(fileArrayLem, monitorMulti);
		}
		catch (OutOfMemoryError ome) {
			// Garbage is collected first so the following report and warning dialog have memory to
			// work with after the shortage.
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		}
		catch (Exception exception) {
			// Any other exception only prints its stack trace; the finally block still reports the
			// run as ended.
			exception.printStackTrace();
			return;
		}
		finally {
			landFrame.setCursor(oldCursor);
			performance.report(landReport);
			landReport.report(Reportable.REPORT, MENU_NAME + "終了");
			landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
			landStatusBar.message(MENU_NAME + "終了");
			appMediator.showReportLastRow();
			measureProcessDone = true;
		}
	}
	
	/**
	 * Runs all sheets, then, unless cancelled, publishes the check lists and shows whichever has
	 * entries, the checked list taking priority over the confirm list. The scene is centred
	 * afterwards in either case.
	 */
	private void processLemFiles(File[] fileArrayLem, MonitorMulti monitorMulti) {
		LandReport landReport = appMediator.getLandReport();
		CheckInfo checkedInfo = new CheckInfo(1000);
		CheckInfo confirmInfo = new CheckInfo(1000);
		// Both Z limits start at -999; the box is handed to the scene as the map rectangle only
		// when the mediator has no total data box yet.
		Rect3d totalDataBox = new Rect3d();
		totalDataBox.minZ = -999.0;
		totalDataBox.maxZ = -999.0;
		prepareAndProcess(fileArrayLem, checkedInfo, confirmInfo, totalDataBox);
		// measureCanceled is inherited and set outside this class; a cancelled run skips
		// publishing the check lists.
		if (measureCanceled) {
			landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
		}
		else {
			if (appMediator.getTotalDataBox() == null) {
				TrunkScene trunkScene = appMediator.getTrunkScene();
				if (trunkScene != null) {
					trunkScene.addMapRectangle(totalDataBox, false);
					Point3d center = trunkScene.getCenter();
					if (center != null) {
						appMediator.updateRefCoord(center, 0, 0);
					}
				}
			}
			appMediator.setCheckInfoChecked(checkedInfo, MENU_NAME);
			appMediator.setCheckInfoConfirm(confirmInfo);
			if (checkedInfo.size() > 0) {
				appMediator.popCoordListPanelChecked();
			}
			else if (confirmInfo.size() > 0) {
				appMediator.popCoordListPanelConfirm();
			}
		}
		// Runs even after cancellation: when the scene has no centre yet, the mediator's box is
		// tried, and any centre found becomes the reference coordinate.
		TrunkScene trunkScene = appMediator.getTrunkScene();
		if (trunkScene != null) {
			Point3d center = trunkScene.getCenter();
			if (center == null) {
				Rect3d totalDataBox2 = appMediator.getTotalDataBox();
				if (totalDataBox2 != null) {
					trunkScene.addMapRectangle(totalDataBox2, false);
					center = trunkScene.getCenter();
				}
			}
			if (center != null) {
				appMediator.updateRefCoord(center, 0, 0);
			}
		}
	}
	
	/**
	 * Resets the per-run counters before processing so a second run does not continue from the
	 * previous totals.
	 */
	private void prepareAndProcess(File[] fileArrayLem, CheckInfo checkedInfo, CheckInfo confirmInfo, Rect3d totalDataBox) {
		LandReport landReport = appMediator.getLandReport();
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		processAllSheets(fileArrayLem, checkedInfo, confirmInfo, totalDataBox);
	}
	
	/**
	 * Builds the output targets shared by all sheets, processes each LEM file as its own sheet,
	 * then writes the combined outputs and the catchment polygons and reports the openness ranges.
	 * range6 and range7 hold minimum and maximum openness across every sheet; if no point succeeds
	 * they stay at plus and minus infinity in the report.
	 */
	private void processAllSheets(File[] fileArrayLem, CheckInfo checkedInfo, CheckInfo confirmInfo, Rect3d totalDataBox) {
		LandReport landReport = appMediator.getLandReport();
		File saveFolder2 = null;
		File saveFolder3 = null;
		File saveFolder4 = null;
		File saveFolder5 = null;
		File saveFolder6 = null;
		File saveFolder7 = null;
		File saveFolder8 = null;
		File saveFolder9 = null;
		File saveFolder12 = null;
		File saveFolder13 = null;
		File saveFolder22 = null;
		File saveFolder23 = null;
		File saveFolder24 = null;
		File saveFolder25 = null;
		String saveFolderName2 = demLemToFeature0Dialog.getFolderSave02();
		String saveFolderName3 = demLemToFeature0Dialog.getFolderSave03();
		String saveFolderName4 = demLemToFeature0Dialog.getFolderSave04();
		String saveFolderName5 = demLemToFeature0Dialog.getFolderSave05();
		String saveFolderName6 = demLemToFeature0Dialog.getFolderSave06();
		String saveFolderName7 = demLemToFeature0Dialog.getFolderSave07();
		String saveFolderName8 = demLemToFeature0Dialog.getFolderSave08();
		String saveFolderName9 = demLemToFeature0Dialog.getFolderSave09();
		String saveFolderName12 = demLemToFeature0Dialog.getFolderSave12();
		String saveFolderName13 = demLemToFeature0Dialog.getFolderSave13();
		String saveFolderName22 = demLemToFeature0Dialog.getFolderSave22();
		String saveFolderName23 = demLemToFeature0Dialog.getFolderSave23();
		String saveFolderName24 = demLemToFeature0Dialog.getFolderSave24();
		String saveFolderName25 = demLemToFeature0Dialog.getFolderSave25();
		// A null folder switches off that feature's image and CSV in processSheet, because both
		// are created only for non-null folders.
		if (saveFolderName2 != null && saveFolderName2.length() > 0) {
			saveFolder2 = new File(saveFolderName2);
		}
		if (saveFolderName3 != null && saveFolderName3.length() > 0) {
			saveFolder3 = new File(saveFolderName3);
		}
		if (saveFolderName4 != null && saveFolderName4.length() > 0) {
			saveFolder4 = new File(saveFolderName4);
		}
		if (saveFolderName5 != null && saveFolderName5.length() > 0) {
			saveFolder5 = new File(saveFolderName5);
		}
		if (saveFolderName6 != null && saveFolderName6.length() > 0) {
			saveFolder6 = new File(saveFolderName6);
		}
		if (saveFolderName7 != null && saveFolderName7.length() > 0) {
			saveFolder7 = new File(saveFolderName7);
		}
		if (saveFolderName8 != null && saveFolderName8.length() > 0) {
			saveFolder8 = new File(saveFolderName8);
		}
		if (saveFolderName9 != null && saveFolderName9.length() > 0) {
			saveFolder9 = new File(saveFolderName9);
		}
		if (saveFolderName12 != null && saveFolderName12.length() > 0) {
			saveFolder12 = new File(saveFolderName12);
		}
		if (saveFolderName13 != null && saveFolderName13.length() > 0) {
			saveFolder13 = new File(saveFolderName13);
		}
		if (saveFolderName22 != null && saveFolderName22.length() > 0) {
			saveFolder22 = new File(saveFolderName22);
		}
		if (saveFolderName23 != null && saveFolderName23.length() > 0) {
			saveFolder23 = new File(saveFolderName23);
		}
		if (saveFolderName24 != null && saveFolderName24.length() > 0) {
			saveFolder24 = new File(saveFolderName24);
		}
		if (saveFolderName25 != null && saveFolderName25.length() > 0) {
			saveFolder25 = new File(saveFolderName25);
		}
		// The combined CSV is optional; if it cannot be opened the whole run stops before any
		// sheet is processed.
		PrintStream printStreamAll = null;
		String saveCsvNameAll = demLemToFeature0Dialog.getSaveCsvAll();
		if (saveCsvNameAll != null && saveCsvNameAll.length() > 0) { // 一括csv
			File saveCsvFileAll = new File(saveCsvNameAll);
			try {
				FileOutputStream fileOutputStream = new FileOutputStream(saveCsvFileAll);
				BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
				printStreamAll = new PrintStream(bufferedOutputStream);
			}
			catch (FileNotFoundException fnfe) {
				appMediator.showWarningDialog(MENU_NAME, saveCsvNameAll + "を保存のために開くことができません");
				return;
			}
			// The optional column order here must match the order in which processGridPoint
			// appends values and createShpDataAll declares fields; columns follow the
			// isSaveFieldNN flags, not the folders.
			String addedField = "";
			if (demLemToFeature0Dialog.isSaveField02()) {
				addedField += ",0斜面勾配";
			}
			if (demLemToFeature0Dialog.isSaveField03()) {
				addedField += ",0斜面方位";
			}
			if (demLemToFeature0Dialog.isSaveField04()) {
				addedField += ",0偏差";
			}
			if (demLemToFeature0Dialog.isSaveField05()) {
				addedField += ",0ラプラシアン";
			}
			if (demLemToFeature0Dialog.isSaveField06()) {
				addedField += ",0地上開度";
			}
			if (demLemToFeature0Dialog.isSaveField07()) {
				addedField += ",0地下開度";
			}
			if (demLemToFeature0Dialog.isSaveField08()) {
				addedField += ",0平均曲率";
			}
			if (demLemToFeature0Dialog.isSaveField09()) {
				addedField += ",0尾根谷度";
			}
			if (demLemToFeature0Dialog.isSaveField12()) {
				addedField += ",D斜面勾配";
			}
			if (demLemToFeature0Dialog.isSaveField13()) {
				addedField += ",D斜面方位";
			}
			if (demLemToFeature0Dialog.isSaveField22()) {
				addedField += ",2斜面勾配";
			}
			if (demLemToFeature0Dialog.isSaveField23()) {
				addedField += ",2斜面方位";
			}
			if (demLemToFeature0Dialog.isSaveField24()) {
				addedField += ",2メキシカ";
			}
			if (demLemToFeature0Dialog.isSaveField25()) {
				addedField += ",2固有値比";
			}
			// The header names survey X first; the rows written in processGridPoint put y under
			// 測量X and x under 測量Y.
			printStreamAll.println("ID,測量X,測量Y,標高" + addedField);
		}
		// Either shapefile holder is null when its name is empty, and processGridPoint and
		// calcSlopeD then add no records to it.
		SHPData shpDataAll = createShpDataAll();
		SHPData shpDataFlowLine = createShpDataFlowLine();
		// Two-element min and max holders starting at +infinity and -infinity, passed by reference
		// so each point can widen them.
		double[] range6 = new double[2]; range6[0] = Double.POSITIVE_INFINITY; range6[1] = Double.NEGATIVE_INFINITY;
		double[] range7 = new double[2]; range7[0] = Double.POSITIVE_INFINITY; range7[1] = Double.NEGATIVE_INFINITY;
		// Each file in the list defines one sheet, while processSheet still reads every file to
		// fill the margin around that sheet.
		for (int index = 0; index < fileArrayLem.length; index++) {
			processSheet(index, fileArrayLem, saveFolder2, saveFolder3, saveFolder4, saveFolder5, saveFolder6, saveFolder7, saveFolder8, saveFolder9, saveFolder12, saveFolder13, saveFolder22, saveFolder23, saveFolder24, saveFolder25, printStreamAll, shpDataAll, shpDataFlowLine, checkedInfo, confirmInfo, range6, range7, totalDataBox);
		}
		// The combined CSV is closed only after all sheets, so its rows follow file order and then
		// row-major cell order.
		if (printStreamAll != null) {
			printStreamAll.close();
			landReport.report(Reportable.REPORT, saveCsvNameAll + " 保存しました");
		}
		// hasAliveShape avoids writing a shapefile when no cell produced a record.
		if (shpDataAll != null && shpDataAll.hasAliveShape()) {
			SHPWriteUtil.writeShpPoly(shpDataAll.getFullName(), shpDataAll, 0, -1, false, landReport, false);
		}
		// Flow lines are written only when folder 14 is named, even though they are also collected
		// when only folder 15 is named.
		String saveShpNameFlowLine = demLemToFeature0Dialog.getFolderSave14();
		if (saveShpNameFlowLine != null && saveShpNameFlowLine.length() > 0 && shpDataFlowLine != null) {
			if (shpDataFlowLine.hasAliveShape()) {
				SHPWriteUtil.writeShpPoly(shpDataFlowLine.getFullName(), shpDataFlowLine, 0, -1, false, landReport, false);
			}
		}
		// Catchment polygons need folder 15 and at least one flow line; processLineToArea can
		// still return null, for example when no diagonal flow line gives a tile size.
		String saveFolderNameFlowDir = demLemToFeature0Dialog.getFolderSave15();
		if (saveFolderNameFlowDir != null && saveFolderNameFlowDir.length() > 0 && shpDataFlowLine != null) {
			if (shpDataFlowLine.hasAliveShape()) {
				SHPData shpDataFlowArea = processLineToArea(shpDataFlowLine);
				if (shpDataFlowArea != null && shpDataFlowArea.hasAliveShape()) {
					SHPWriteUtil.writeShpPoly(shpDataFlowArea.getFullName(), shpDataFlowArea, 0, -1, false, landReport, false);
				}
			}
		}
		// Both values are means over eight directions of angles between 0 and 180 degrees, so each
		// reported range lies within 0 to 180.
		landReport.report(Reportable.REPORT, "地上開度の範囲 " + Fmt.fmt(range6[0], DECIMAL_PLACE_DEGREE) + " - " + Fmt.fmt(range6[1], DECIMAL_PLACE_DEGREE) + "度");
		landReport.report(Reportable.REPORT, "地下開度の範囲 " + Fmt.fmt(range7[0], DECIMAL_PLACE_DEGREE) + " - " + Fmt.fmt(range7[1], DECIMAL_PLACE_DEGREE) + "度");
	}
	
	/**
	 * Processes one LEM file as a sheet: reads its rectangle, loads points from all files within
	 * the sheet plus a halfSize margin, builds the grid structure, creates the enabled images and
	 * CSVs, walks every cell row by row from the north-west, and saves the images with world
	 * files. An early return on a missing rectangle, no points or no grid structure skips the
	 * sheet without output.
	 */
	private void processSheet(int index, File[] fileArrayLem, File saveFolder2, File saveFolder3, File saveFolder4, File saveFolder5, File saveFolder6, File saveFolder7, File saveFolder8, File saveFolder9, File saveFolder12, File saveFolder13, File saveFolder22, File saveFolder23, File saveFolder24, File saveFolder25, PrintStream printStreamAll, SHPData shpDataAll, SHPData shpDataFlowLine, CheckInfo checkedInfo, CheckInfo confirmInfo, double[] range6, double[] range7, Rect3d totalDataBox) {
		LandReport landReport = appMediator.getLandReport();
		// A null rectangle means the sheet extent could not be taken from the file, so the sheet
		// is skipped.
		Rect2d rect2d = LEMFileUtil.getSheetRect(fileArrayLem[index], landReport);
		if (rect2d == null) {
			return;
		}
		String sheetName = StringUtil.getBodyName(fileArrayLem[index].getName());
		landReport.report(Reportable.REPORT, "----- " + sheetName + " -----");
		double halfSize = demLemToFeature0Dialog.getHalfSize();
		// The read window grows by halfSize on every side so that openness rays and the 3x3 and
		// 11x11 windows near the sheet edge still find elevations; the farthest openness sample,
		// offset cells along x and y, stays inside it.
		Rect2d rectLem = new Rect2d(rect2d.minX - halfSize, rect2d.minY - halfSize, rect2d.maxX + halfSize, rect2d.maxY + halfSize);
		// A large initial capacity avoids repeated growth while millions of points are read; the
		// list is created fresh for each sheet.
		arrayListPoint3d = new ArrayList(3000000);
		// NOTE: 複数のlemデータにまたがる場合あり
		for (int j = 0; j < fileArrayLem.length; j++) {
			// Each file is read with rectLem as its window and this object as the point callback,
			// so points from neighbouring files fill the margin.
			new LEMParser().readLemFile(fileArrayLem[j], rectLem, this, null);
		}
		// A sheet with no points in its window is skipped and the list is released.
		if (arrayListPoint3d.isEmpty()) {
			arrayListPoint3d = null;
			return;
		}
		// The points are copied to a typed array and every other reference is dropped before the
		// grid is built, so the list and the array are not both held; the explicit gc follows the
		// same aim.
		Object[] arrayPoint3d = arrayListPoint3d.toArray();
		Point3d[] point3dArray = new Point3d[arrayPoint3d.length];
		System.arraycopy(arrayPoint3d, 0, point3dArray, 0, arrayPoint3d.length);
		arrayListPoint3d.clear();
		arrayListPoint3d = null;
		arrayPoint3d = null;
		System.gc();
		// The grid spacing comes from the file itself; every offset and window below is counted in
		// multiples of it.
		double sheetGridSize = LEMFileUtil.getGridSize(fileArrayLem[index]);
		// RectGridXY answers the later getAltitude lookups at arbitrary x and y; the local array
		// reference is dropped once it exists.
		RectGridXY rectGridXY = RectGridXY.createRectGridXY(point3dArray, sheetGridSize);
		if (rectGridXY == null) {
			landReport.report(Reportable.WARNING, fileArrayLem[index].getName() + "のデータ構造が作成できません");
			return;
		}
		point3dArray = null;
		System.gc();
		// The pitch code sets how many digits each row and column number gets in the point ID:
		// four for codes 0 to 3, three for 5 to 7, and four with a logged message for any other
		// code.
		int lemPitchCode = LEMFileUtil.getPitchCodeFromGridSize(sheetGridSize);
		int partNumber = 0;
		switch (lemPitchCode) {
			case 0: partNumber = 4; break;
			case 1: partNumber = 4; break;
			case 2: partNumber = 4; break;
			case 3: partNumber = 4; break;
			case 5: partNumber = 3; break;
			case 6: partNumber = 3; break;
			case 7: partNumber = 3; break;
			default:
				ErrorLog.println("DEMLemToFeature0Action::process4 lemPitchCode=" + lemPitchCode + " not yet support");
				partNumber = 4;
				break;
		}
		// Number of samples per openness ray; the small epsilon keeps exact ratios from truncating
		// down. Example: halfSize 50 and grid 5 give 10. A result of 0 makes calcElevationAngles
		// fail, so every cell would be rejected.
		int offset = (int)(halfSize / sheetGridSize + 0.00001);
		landReport.report(Reportable.REPORT, "8方向のサンプリング点数(中心は含まない)=" + offset);
		// Image size in cells, again with an epsilon against truncation: a 2000 by 1500 m sheet at
		// 5 m gives width 400 and height 300, whereas a span computed as 1999.99999 would
		// otherwise give 399.
		int width = (int)((rect2d.maxX - rect2d.minX + 0.00001) / sheetGridSize);
		int height = (int)((rect2d.maxY - rect2d.minY + 0.00001) / sheetGridSize);
		
		// An image exists only for features whose folder is set; each is TYPE_INT_RGB with one
		// pixel per cell at column c and row r.
		BufferedImage image2 = (saveFolder2 != null? new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB): null);
		BufferedImage image3 = (saveFolder3 != null? new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB): null);
		BufferedImage image4 = (saveFolder4 != null? new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB): null);
		BufferedImage image5 = (saveFolder5 != null? new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB): null);
		BufferedImage image6 = (saveFolder6 != null? new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB): null);
		BufferedImage image7 = (saveFolder7 != null? new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB): null);
		BufferedImage image8 = (saveFolder8 != null? new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB): null);
		BufferedImage image9 = (saveFolder9 != null? new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB): null);
		BufferedImage image12 = (saveFolder12 != null? new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB): null);
		BufferedImage image13 = (saveFolder13 != null? new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB): null);
		BufferedImage image22 = (saveFolder22 != null? new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB): null);
		BufferedImage image23 = (saveFolder23 != null? new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB): null);
		BufferedImage image24 = (saveFolder24 != null? new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB): null);
		BufferedImage image25 = (saveFolder25 != null? new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB): null);
		// Every enabled image starts white, so cells whose feature could not be computed stay
		// white in the saved PNG.
		int rgbMax = ColorUtil.calcRGB(255, 255, 255);
		if (image2 != null) {
			for (int r = 0; r < height; r++) {
				for (int c = 0; c < width; c++) {
					image2.setRGB(c, r, rgbMax);
				}
			}
		}
		if (image3 != null) {
			for (int r = 0; r < height; r++) {
				for (int c = 0; c < width; c++) {
					image3.setRGB(c, r, rgbMax);
				}
			}
		}
		if (image4 != null) {
			for (int r = 0; r < height; r++) {
				for (int c = 0; c < width; c++) {
					image4.setRGB(c, r, rgbMax);
				}
			}
		}
		if (image5 != null) {
			for (int r = 0; r < height; r++) {
				for (int c = 0; c < width; c++) {
					image5.setRGB(c, r, rgbMax);
				}
			}
		}
		if (image6 != null) {
			for (int r = 0; r < height; r++) {
				for (int c = 0; c < width; c++) {
					image6.setRGB(c, r, rgbMax);
				}
			}
		}
		if (image7 != null) {
			for (int r = 0; r < height; r++) {
				for (int c = 0; c < width; c++) {
					image7.setRGB(c, r, rgbMax);
				}
			}
		}
		if (image8 != null) {
			for (int r = 0; r < height; r++) {
				for (int c = 0; c < width; c++) {
					image8.setRGB(c, r, rgbMax);
				}
			}
		}
		if (image9 != null) {
			for (int r = 0; r < height; r++) {
				for (int c = 0; c < width; c++) {
					image9.setRGB(c, r, rgbMax);
				}
			}
		}
		if (image12 != null) {
			for (int r = 0; r < height; r++) {
				for (int c = 0; c < width; c++) {
					image12.setRGB(c, r, rgbMax);
				}
			}
		}
		if (image13 != null) {
			for (int r = 0; r < height; r++) {
				for (int c = 0; c < width; c++) {
					image13.setRGB(c, r, rgbMax);
				}
			}
		}
		if (image22 != null) {
			for (int r = 0; r < height; r++) {
				for (int c = 0; c < width; c++) {
					image22.setRGB(c, r, rgbMax);
				}
			}
		}
		if (image23 != null) {
			for (int r = 0; r < height; r++) {
				for (int c = 0; c < width; c++) {
					image23.setRGB(c, r, rgbMax);
				}
			}
		}
		if (image24 != null) {
			for (int r = 0; r < height; r++) {
				for (int c = 0; c < width; c++) {
					image24.setRGB(c, r, rgbMax);
				}
			}
		}
		if (image25 != null) {
			for (int r = 0; r < height; r++) {
				for (int c = 0; c < width; c++) {
					image25.setRGB(c, r, rgbMax);
				}
			}
		}
		// All per-feature CSVs and PNGs of a sheet share one base name and are told apart only by
		// their folders, so each feature needs its own folder.
		String csvName2 = sheetName + ".csv";
		String csvName3 = sheetName + ".csv";
		String csvName4 = sheetName + ".csv";
		String csvName5 = sheetName + ".csv";
		String csvName6 = sheetName + ".csv";
		String csvName7 = sheetName + ".csv";
		String csvName8 = sheetName + ".csv";
		String csvName9 = sheetName + ".csv";
		String csvName12 = sheetName + ".csv";
		String csvName13 = sheetName + ".csv";
		String csvName22 = sheetName + ".csv";
		String csvName23 = sheetName + ".csv";
		String csvName24 = sheetName + ".csv";
		String csvName25 = sheetName + ".csv";
		File saveCsvFile2 = (saveFolder2 != null? new File(saveFolder2, csvName2): null);
		File saveCsvFile3 = (saveFolder3 != null? new File(saveFolder3, csvName3): null);
		File saveCsvFile4 = (saveFolder4 != null? new File(saveFolder4, csvName4): null);
		File saveCsvFile5 = (saveFolder5 != null? new File(saveFolder5, csvName5): null);
		File saveCsvFile6 = (saveFolder6 != null? new File(saveFolder6, csvName6): null);
		File saveCsvFile7 = (saveFolder7 != null? new File(saveFolder7, csvName7): null);
		File saveCsvFile8 = (saveFolder8 != null? new File(saveFolder8, csvName8): null);
		File saveCsvFile9 = (saveFolder9 != null? new File(saveFolder9, csvName9): null);
		File saveCsvFile12 = (saveFolder12 != null? new File(saveFolder12, csvName12): null);
		File saveCsvFile13 = (saveFolder13 != null? new File(saveFolder13, csvName13): null);
		File saveCsvFile22 = (saveFolder22 != null? new File(saveFolder22, csvName22): null);
		File saveCsvFile23 = (saveFolder23 != null? new File(saveFolder23, csvName23): null);
		File saveCsvFile24 = (saveFolder24 != null? new File(saveFolder24, csvName24): null);
		File saveCsvFile25 = (saveFolder25 != null? new File(saveFolder25, csvName25): null);
		int countAltitudePointsSub = 0;
		int countPointsSub = 0;
		// A failure to open or write any CSV abandons the rest of the sheet, so no PNGs are saved
		// for it.
		try {
			PrintStream printStream2 = null;
			PrintStream printStream3 = null;
			PrintStream printStream4 = null;
			PrintStream printStream5 = null;
			PrintStream printStream6 = null;
			PrintStream printStream7 = null;
			PrintStream printStream8 = null;
			PrintStream printStream9 = null;
			PrintStream printStream12 = null;
			PrintStream printStream13 = null;
			PrintStream printStream22 = null;
			PrintStream printStream23 = null;
			PrintStream printStream24 = null;
			PrintStream printStream25 = null;
			// Each header names the feature column; the calc methods write rows as y, x,
			// elevation, value.
			if (saveCsvFile2 != null) {
				FileOutputStream fileOutputStream2 = new FileOutputStream(saveCsvFile2);
				BufferedOutputStream buffered2 = new BufferedOutputStream(fileOutputStream2);
				printStream2 = new PrintStream(buffered2);
				printStream2.println("測量X,測量Y,標高(m),斜面勾配(度)");
			}
			if (saveCsvFile3 != null) {
				FileOutputStream fileOutputStream3 = new FileOutputStream(saveCsvFile3);
				BufferedOutputStream buffered3 = new BufferedOutputStream(fileOutputStream3);
				printStream3 = new PrintStream(buffered3);
				printStream3.println("測量X,測量Y,標高(m),斜面方位(度)");
			}
			if (saveCsvFile4 != null) {
				FileOutputStream fileOutputStream4 = new FileOutputStream(saveCsvFile4);
				BufferedOutputStream buffered4 = new BufferedOutputStream(fileOutputStream4);
				printStream4 = new PrintStream(buffered4);
				printStream4.println("測量X,測量Y,標高(m),偏差");
			}
			if (saveCsvFile5 != null) {
				FileOutputStream fileOutputStream5 = new FileOutputStream(saveCsvFile5);
				BufferedOutputStream buffered5 = new BufferedOutputStream(fileOutputStream5);
				printStream5 = new PrintStream(buffered5);
				printStream5.println("測量X,測量Y,標高(m),ラプラシアン");
			}
			if (saveCsvFile6 != null) {
				FileOutputStream fileOutputStream6 = new FileOutputStream(saveCsvFile6);
				BufferedOutputStream buffered6 = new BufferedOutputStream(fileOutputStream6);
				printStream6 = new PrintStream(buffered6);
				printStream6.println("測量X,測量Y,標高(m),地上開度(度)");
			}
			if (saveCsvFile7 != null) {
				FileOutputStream fileOutputStream7 = new FileOutputStream(saveCsvFile7);
				BufferedOutputStream buffered7 = new BufferedOutputStream(fileOutputStream7);
				printStream7 = new PrintStream(buffered7);
				printStream7.println("測量X,測量Y,標高(m),地下開度(度)");
			}
			if (saveCsvFile8 != null) {
				FileOutputStream fileOutputStream8 = new FileOutputStream(saveCsvFile8);
				BufferedOutputStream buffered8 = new BufferedOutputStream(fileOutputStream8);
				printStream8 = new PrintStream(buffered8);
				printStream8.println("測量X,測量Y,標高(m),平均曲率");
			}
			if (saveCsvFile9 != null) {
				FileOutputStream fileOutputStream9 = new FileOutputStream(saveCsvFile9);
				BufferedOutputStream buffered9 = new BufferedOutputStream(fileOutputStream9);
				printStream9 = new PrintStream(buffered9);
				printStream9.println("測量X,測量Y,標高(m),尾根谷度");
			}
			if (saveCsvFile12 != null) {
				FileOutputStream fileOutputStream12 = new FileOutputStream(saveCsvFile12);
				BufferedOutputStream buffered12 = new BufferedOutputStream(fileOutputStream12);
				printStream12 = new PrintStream(buffered12);
				printStream12.println("測量X,測量Y,標高(m),斜面勾配(度)");
			}
			if (saveCsvFile13 != null) {
				FileOutputStream fileOutputStream13 = new FileOutputStream(saveCsvFile13);
				BufferedOutputStream buffered13 = new BufferedOutputStream(fileOutputStream13);
				printStream13 = new PrintStream(buffered13);
				printStream13.println("測量X,測量Y,標高(m),斜面方位(度)");
			}
			if (saveCsvFile22 != null) {
				FileOutputStream fileOutputStream22 = new FileOutputStream(saveCsvFile22);
				BufferedOutputStream buffered22 = new BufferedOutputStream(fileOutputStream22);
				printStream22 = new PrintStream(buffered22);
				printStream22.println("測量X,測量Y,標高(m),斜面勾配(度)");
			}
			if (saveCsvFile23 != null) {
				FileOutputStream fileOutputStream23 = new FileOutputStream(saveCsvFile23);
				BufferedOutputStream buffered23 = new BufferedOutputStream(fileOutputStream23);
				printStream23 = new PrintStream(buffered23);
				printStream23.println("測量X,測量Y,標高(m),斜面方位(度)");
			}
			if (saveCsvFile24 != null) {
				FileOutputStream fileOutputStream24 = new FileOutputStream(saveCsvFile24);
				BufferedOutputStream buffered24 = new BufferedOutputStream(fileOutputStream24);
				printStream24 = new PrintStream(buffered24);
				printStream24.println("測量X,測量Y,標高(m),ウェーブレット係数");
			}
			if (saveCsvFile25 != null) {
				FileOutputStream fileOutputStream25 = new FileOutputStream(saveCsvFile25);
				BufferedOutputStream buffered25 = new BufferedOutputStream(fileOutputStream25);
				printStream25 = new PrintStream(buffered25);
				printStream25.println("測量X,測量Y,標高(m),固有値比");
			}
			// Progress for the monitor: the label is the sheet name and the total is the sheet
			// area over the cell area, e.g. 2000 x 1500 m at 5 m gives 120000 cells.
			measureString0 = sheetName;
			measureCountAll = (int) ((rect2d.maxX - rect2d.minX) * (rect2d.maxY - rect2d.minY) / (sheetGridSize * sheetGridSize));
			measureCountCurrent = 0;
			int r = 0;
			while (true) {
				// Row r has y = maxY - g*r - g/2, so row 0 lies half a cell below the north edge
				// and image row 0 is the northern row. The loop ends once y falls below minY minus
				// the tolerance, e.g. after 300 rows for a 1500 m sheet at 5 m.
				double y = rect2d.maxY - sheetGridSize * r - sheetGridSize / 2.0;
				if (y < rect2d.minY - 0.00001) {
					break;
				}
				int c = 0;
				while (true) {
					// Columns run west to east from half a cell inside minX; the tolerance lets
					// the last centre at maxX - g/2 pass while the next one at maxX + g/2 ends the
					// row.
					double x = rect2d.minX + sheetGridSize * c + sheetGridSize / 2.0;
					if (x > rect2d.maxX + 0.00001) {
						break;
					}
					countPointsSub++;
					// The ID is the sheet name plus the 1-based row and column padded to
					// partNumber digits, e.g. row index 0 and column index 11 with four digits
					// give _0001_0012. A true result means every required measure was computed for
					// this cell.
					boolean returnProcess = processGridPoint(c, r, x, y, sheetGridSize, offset, rectGridXY,
						image2, image3, image4, image5, image6, image7, image8, image9,
						image12, image13, image22, image23, image24, image25,
						printStream2, printStream3, printStream4, printStream5, printStream6, printStream7, printStream8, printStream9,
						printStream12, printStream13, printStream22, printStream23, printStream24, printStream25,
						sheetName + "_" + Fmt.fmtZero(r + 1, partNumber) + "_" + Fmt.fmtZero(c + 1, partNumber),
						printStreamAll,
						shpDataAll, shpDataFlowLine, checkedInfo, confirmInfo, range6, range7);
					if (returnProcess) {
						countAltitudePointsSub++;
					}
					measureCountCurrent++;
					c++;
				}
				// Garbage collection is requested once per row, after the many short-lived arrays
				// each cell allocates.
				System.gc();
				r++;
			}
			// The count shown is the number of cells for which processGridPoint returned true; the
			// same figure is reported for every CSV.
			if (printStream2 != null) {
				printStream2.close();
				landReport.report(Reportable.REPORT, saveCsvFile2.getAbsolutePath() + " 保存しました 点数=" + countAltitudePointsSub);
			}
			if (printStream3 != null) {
				printStream3.close();
				landReport.report(Reportable.REPORT, saveCsvFile3.getAbsolutePath() + " 保存しました 点数=" + countAltitudePointsSub);
			}
			if (printStream4 != null) {
				printStream4.close();
				landReport.report(Reportable.REPORT, saveCsvFile4.getAbsolutePath() + " 保存しました 点数=" + countAltitudePointsSub);
			}
			if (printStream5 != null) {
				printStream5.close();
				landReport.report(Reportable.REPORT, saveCsvFile5.getAbsolutePath() + " 保存しました 点数=" + countAltitudePointsSub);
			}
			if (printStream6 != null) {
				printStream6.close();
				landReport.report(Reportable.REPORT, saveCsvFile6.getAbsolutePath() + " 保存しました 点数=" + countAltitudePointsSub);
			}
			if (printStream7 != null) {
				printStream7.close();
				landReport.report(Reportable.REPORT, saveCsvFile7.getAbsolutePath() + " 保存しました 点数=" + countAltitudePointsSub);
			}
			if (printStream8 != null) {
				printStream8.close();
				landReport.report(Reportable.REPORT, saveCsvFile8.getAbsolutePath() + " 保存しました 点数=" + countAltitudePointsSub);
			}
			if (printStream9 != null) {
				printStream9.close();
				landReport.report(Reportable.REPORT, saveCsvFile9.getAbsolutePath() + " 保存しました 点数=" + countAltitudePointsSub);
			}
			if (printStream12 != null) {
				printStream12.close();
				landReport.report(Reportable.REPORT, saveCsvFile12.getAbsolutePath() + " 保存しました 点数=" + countAltitudePointsSub);
			}
			if (printStream13 != null) {
				printStream13.close();
				landReport.report(Reportable.REPORT, saveCsvFile13.getAbsolutePath() + " 保存しました 点数=" + countAltitudePointsSub);
			}
			if (printStream22 != null) {
				printStream22.close();
				landReport.report(Reportable.REPORT, saveCsvFile22.getAbsolutePath() + " 保存しました 点数=" + countAltitudePointsSub);
			}
			if (printStream23 != null) {
				printStream23.close();
				landReport.report(Reportable.REPORT, saveCsvFile23.getAbsolutePath() + " 保存しました 点数=" + countAltitudePointsSub);
			}
			if (printStream24 != null) {
				printStream24.close();
				landReport.report(Reportable.REPORT, saveCsvFile24.getAbsolutePath() + " 保存しました 点数=" + countAltitudePointsSub);
			}
			if (printStream25 != null) {
				printStream25.close();
				landReport.report(Reportable.REPORT, saveCsvFile25.getAbsolutePath() + " 保存しました 点数=" + countAltitudePointsSub);
			}
		}
		catch (FileNotFoundException fnfe) {
			landReport.report(Reportable.WARNING, "CSVなどのを保存のため開くことができません");
			return;
		}
		catch (IOException ioe) {
			landReport.report(Reportable.WARNING, "CSなどの保存でエラーが発生しました");
			return;
		}
		// PNGs are saved only after all CSVs closed; each saved image gets a world file placing
		// its width x height pixels over rect2d.
		if (image2 != null) {
			String pngName2 = sheetName + ".png";
			File pngFile2 = new File(saveFolder2, pngName2);
			if (ImageUtil.saveImageFile(image2, pngFile2, landReport)) {
				landReport.report(Reportable.REPORT, pngFile2.getAbsolutePath() + "を保存しました");
				TFWDataUtil.writeWorldFile(pngFile2, rect2d, width, height, landReport);
			}
		}
		if (image3 != null) {
			String pngName3 = sheetName + ".png";
			File pngFile3 = new File(saveFolder3, pngName3);
			if (ImageUtil.saveImageFile(image3, pngFile3, landReport)) {
				landReport.report(Reportable.REPORT, pngFile3.getAbsolutePath() + "を保存しました");
				TFWDataUtil.writeWorldFile(pngFile3, rect2d, width, height, landReport);
			}
		}
		if (image4 != null) {
			String pngName4 = sheetName + ".png";
			File pngFile4 = new File(saveFolder4, pngName4);
			if (ImageUtil.saveImageFile(image4, pngFile4, landReport)) {
				landReport.report(Reportable.REPORT, pngFile4.getAbsolutePath() + "を保存しました");
				TFWDataUtil.writeWorldFile(pngFile4, rect2d, width, height, landReport);
			}
		}
		if (image5 != null) {
			String pngName5 = sheetName + ".png";
			File pngFile5 = new File(saveFolder5, pngName5);
			if (ImageUtil.saveImageFile(image5, pngFile5, landReport)) {
				landReport.report(Reportable.REPORT, pngFile5.getAbsolutePath() + "を保存しました");
				TFWDataUtil.writeWorldFile(pngFile5, rect2d, width, height, landReport);
			}
		}
		if (image6 != null) {
			String pngName6 = sheetName + ".png";
			File pngFile6 = new File(saveFolder6, pngName6);
			if (ImageUtil.saveImageFile(image6, pngFile6, landReport)) {
				landReport.report(Reportable.REPORT, pngFile6.getAbsolutePath() + "を保存しました");
				TFWDataUtil.writeWorldFile(pngFile6, rect2d, width, height, landReport);
			}
		}
		if (image7 != null) {
			String pngName7 = sheetName + ".png";
			File pngFile7 = new File(saveFolder7, pngName7);
			if (ImageUtil.saveImageFile(image7, pngFile7, landReport)) {
				landReport.report(Reportable.REPORT, pngFile7.getAbsolutePath() + "を保存しました");
				TFWDataUtil.writeWorldFile(pngFile7, rect2d, width, height, landReport);
			}
		}
		if (image8 != null) {
			String pngName8 = sheetName + ".png";
			File pngFile8 = new File(saveFolder8, pngName8);
			if (ImageUtil.saveImageFile(image8, pngFile8, landReport)) {
				landReport.report(Reportable.REPORT, pngFile8.getAbsolutePath() + "を保存しました");
				TFWDataUtil.writeWorldFile(pngFile8, rect2d, width, height, landReport);
			}
		}
		if (image9 != null) {
			String pngName9 = sheetName + ".png";
			File pngFile9 = new File(saveFolder9, pngName9);
			if (ImageUtil.saveImageFile(image9, pngFile9, landReport)) {
				landReport.report(Reportable.REPORT, pngFile9.getAbsolutePath() + "を保存しました");
				TFWDataUtil.writeWorldFile(pngFile9, rect2d, width, height, landReport);
			}
		}
		if (image12 != null) {
			String pngName12 = sheetName + ".png";
			File pngFile12 = new File(saveFolder12, pngName12);
			if (ImageUtil.saveImageFile(image12, pngFile12, landReport)) {
				landReport.report(Reportable.REPORT, pngFile12.getAbsolutePath() + "を保存しました");
				TFWDataUtil.writeWorldFile(pngFile12, rect2d, width, height, landReport);
			}
		}
		if (image13 != null) {
			String pngName13 = sheetName + ".png";
			File pngFile13 = new File(saveFolder13, pngName13);
			if (ImageUtil.saveImageFile(image13, pngFile13, landReport)) {
				landReport.report(Reportable.REPORT, pngFile13.getAbsolutePath() + "を保存しました");
				TFWDataUtil.writeWorldFile(pngFile13, rect2d, width, height, landReport);
			}
		}
		if (image22 != null) {
			String pngName22 = sheetName + ".png";
			File pngFile22 = new File(saveFolder22, pngName22);
			if (ImageUtil.saveImageFile(image22, pngFile22, landReport)) {
				landReport.report(Reportable.REPORT, pngFile22.getAbsolutePath() + "を保存しました");
				TFWDataUtil.writeWorldFile(pngFile22, rect2d, width, height, landReport);
			}
		}
		if (image23 != null) {
			String pngName23 = sheetName + ".png";
			File pngFile23 = new File(saveFolder23, pngName23);
			if (ImageUtil.saveImageFile(image23, pngFile23, landReport)) {
				landReport.report(Reportable.REPORT, pngFile23.getAbsolutePath() + "を保存しました");
				TFWDataUtil.writeWorldFile(pngFile23, rect2d, width, height, landReport);
			}
		}
		if (image24 != null) {
			String pngName24 = sheetName + ".png";
			File pngFile24 = new File(saveFolder24, pngName24);
			if (ImageUtil.saveImageFile(image24, pngFile24, landReport)) {
				landReport.report(Reportable.REPORT, pngFile24.getAbsolutePath() + "を保存しました");
				TFWDataUtil.writeWorldFile(pngFile24, rect2d, width, height, landReport);
			}
		}
		if (image25 != null) {
			String pngName25 = sheetName + ".png";
			File pngFile25 = new File(saveFolder25, pngName25);
			if (ImageUtil.saveImageFile(image25, pngFile25, landReport)) {
				landReport.report(Reportable.REPORT, pngFile25.getAbsolutePath() + "を保存しました");
				TFWDataUtil.writeWorldFile(pngFile25, rect2d, width, height, landReport);
			}
		}
		// countPointsSub counts every visited cell, countAltitudePointsSub only those where
		// processGridPoint returned true.
		landReport.report(Reportable.REPORT, sheetName + " 地上開度が取得できた点数=" + countAltitudePointsSub + " (全点数=" + countPointsSub + ")");
		appMediator.showReportLastRow();
	}
	
	/**
	 * Computes all measures for the cell centred at x, y, then writes the openness outputs, the
	 * combined CSV row and the shapefile record. It returns false, leaving those unwritten, when
	 * the centre has no elevation, the plane fit or its 3x3 window fails, the requested Sobel
	 * group fails, the Laplacian window is incomplete, or any openness ray leaves the data.
	 * Outputs already written by earlier calc methods for this cell stay written.
	 */
	private boolean processGridPoint(int c, int r, final double x, final double y, double sheetGridSize, int offset, RectGridXY rectGridXY, BufferedImage image2, BufferedImage image3, BufferedImage image4, BufferedImage image5, BufferedImage image6, BufferedImage image7, BufferedImage image8, BufferedImage image9, BufferedImage image12, BufferedImage image13, BufferedImage image22, BufferedImage image23, BufferedImage image24, BufferedImage image25, PrintStream printStream2, PrintStream printStream3, PrintStream printStream4, PrintStream printStream5, PrintStream printStream6, PrintStream printStream7, PrintStream printStream8, PrintStream printStream9, PrintStream printStream12, PrintStream printStream13, PrintStream printStream22, PrintStream printStream23, PrintStream printStream24, PrintStream printStream25, String id, PrintStream printStreamAll, SHPData shpDataAll, SHPData shpDataFlowLine, CheckInfo checkedInfo, CheckInfo confirmInfo, double[] range6, double[] range7) {
		LandReport landReport = appMediator.getLandReport();
		// z5 is copied out right after the lookup because every later helper overwrites
		// point3dTmp.
		point3dTmp.x = x;
		point3dTmp.y = y;
		boolean getAltitude = rectGridXY.getAltitude(point3dTmp, false, null);
		if (! getAltitude) {
			return false;
		}
		double z5 = point3dTmp.z;
		double[] arrayGround2 = new double[3];
		double[] arrayCurvature = new double[1];
		// Fills arrayGround2 with slope, direction and deviation and arrayCurvature with mean
		// curvature, and writes images and CSVs 2, 3, 4 and 8.
		boolean getSlope2 = calcSlopeFeatures(c, r, x, y, z5, sheetGridSize, rectGridXY,
			image2, image3, image4, image8,
			printStream2, printStream3, printStream4, printStream8,
			arrayGround2, arrayCurvature);
		if (! getSlope2) {
			return false;
		}
		// calcSlopeD's result is not checked: on a flat or pit cell it stores -1 in both slots and
		// the cell continues, so -1 reaches the combined CSV and shapefile for the D fields.
		double[] arrayGroundD = new double[2];
		calcSlopeD(c, r, x, y, sheetGridSize, rectGridXY, image12, image13, printStream12, printStream13, shpDataFlowLine, arrayGroundD);
		// Holds Sobel slope, Sobel direction, Mexican-hat value and eigenvalue ratio; slots that
		// are not computed keep their initial 0.
		double[] arrayGround22 = new double[4];
		boolean skipAlready = false;
		// The Sobel group runs only when at least one of its four outputs is requested by image,
		// CSV or combined-field flag; otherwise it cannot reject the cell.
		if ((image22 != null || printStream22 != null || demLemToFeature0Dialog.isSaveField22()) ||
			(image23 != null || printStream23 != null || demLemToFeature0Dialog.isSaveField23()) ||
			(image24 != null || printStream24 != null || demLemToFeature0Dialog.isSaveField24()) ||
			(image25 != null || printStream25 != null || demLemToFeature0Dialog.isSaveField25())) {
			boolean getSlope22 = calcSlope2Features(c, r, x, y, z5, sheetGridSize, rectGridXY,
				image22, image23, image24, image25, printStream22, printStream23, printStream24, printStream25,
				arrayGround22);
			skipAlready = getSlope22? false: true;
		}
		if (skipAlready) {
			return false;
		}
		// Laplacian of the centre and its four axis neighbours; an incomplete window ends the cell
		// here, after the slope outputs were already written.
		double[] arrayLaplacian = new double[1];
		boolean getLaplacian = calcLaplacian(c, r, x, y, sheetGridSize, rectGridXY, image5, printStream5, arrayLaplacian);
		if (! getLaplacian) {
			return false;
		}
		// Eight ray directions counter-clockwise from east: E, NE, N, NW, W, SW, S, SE, with y
		// growing northward; entries left at 0 give the pure axis steps.
		final int[] arrayX = new int[8];
		arrayX[0] = +1; arrayX[1] = +1; arrayX[3] = -1; arrayX[4] = -1; arrayX[5] = -1; arrayX[7] = +1;
		final int[] arrayY = new int[8];
		arrayY[1] = +1; arrayY[2] = +1; arrayY[3] = +1; arrayY[5] = -1; arrayY[6] = -1; arrayY[7] = -1;
		final double z0 = z5;
		final double blockSize = sheetGridSize;
		final int offsetTmp = offset;
		double[] elevationAngleArray = new double[8];
		double[] azimuthAngleArray = new double[8];
		double[] array = new double[2];
		// Every direction must succeed; a single ray leaving the loaded data rejects the whole
		// cell.
		for (int i = 0; i < arrayX.length; i++) {
			boolean getElevationAngles = calcElevationAngles(x, y, z0, blockSize, offsetTmp, arrayX[i], arrayY[i], rectGridXY, array, checkedInfo, confirmInfo);
			if (! getElevationAngles) {
				return false;
			}
			elevationAngleArray[i] = array[0];
			azimuthAngleArray[i] = array[1];
		}
		// Both openness values are plain means of the eight per-direction minima in degrees.
		// Example: minima of 80 degrees in four directions and 90 in the other four give 85.
		double edegsum = 0.0;
		double adegsum = 0.0;
		for (int i = 0; i < elevationAngleArray.length; i++) {
				edegsum += Math.toDegrees( elevationAngleArray[i]);
				adegsum += Math.toDegrees( azimuthAngleArray[i]);
		}
		double elevationAngleAverageDegrees = edegsum / elevationAngleArray.length;
		double azimuthAngleAverageDegrees = adegsum / azimuthAngleArray.length;
		// range6 and range7 are widened per point and shared across all sheets for the final
		// report.
		if (elevationAngleAverageDegrees < range6[0]) {
			range6[0] = elevationAngleAverageDegrees;
		}
		if (elevationAngleAverageDegrees > range6[1]) {
			range6[1] = elevationAngleAverageDegrees;
		}
		if (azimuthAngleAverageDegrees < range7[0]) {
			range7[0] = azimuthAngleAverageDegrees;
		}
		if (azimuthAngleAverageDegrees > range7[1]) {
			range7[1] = azimuthAngleAverageDegrees;
		}
		if (image6 != null) {
			if (c >= 0 && c < image6.getWidth() && r >= 0 && r < image6.getHeight()) {
				// Gray is the rounded mean angle in degrees, e.g. 87.6 gives 88; the means stay
				// between 0 and 180, so no clamping is applied.
				int grayRGB = (int) (elevationAngleAverageDegrees + 0.5);
				image6.setRGB(c, r, ColorUtil.calcRGB(grayRGB, grayRGB, grayRGB));
			}
			else {
				Chk.wrt("DEMLemToFeature0Action::process5 pixelX=" + c + " pixelY=" + r);
			}
		}
		if (image7 != null) {
			if (c >= 0 && c < image7.getWidth() && r >= 0 && r < image7.getHeight()) {
				int grayRGB = (int) (azimuthAngleAverageDegrees + 0.5);
				image7.setRGB(c, r, ColorUtil.calcRGB(grayRGB, grayRGB, grayRGB));
			}
			else {
				Chk.wrt("DEMLemToFeature0Action::process5 pixelX=" + c + " pixelY=" + r);
			}
		}
		if (image9 != null) {
			if (c >= 0 && c < image9.getWidth() && r >= 0 && r < image9.getHeight()) {
				// Ridge-valley gray is half the difference of the two openness means, shifted by
				// 128 and clamped to 0..255, e.g. 80 and 100 give -10 + 128 = 118, so places that
				// are more open above than below come out brighter.
				int grayRGB = (int) ((elevationAngleAverageDegrees - azimuthAngleAverageDegrees) / 2.0 + 128.0);
				if (grayRGB < 0) {
					grayRGB = 0;
				}
				if (grayRGB > 255) {
					grayRGB = 255;
				}
				image9.setRGB(c, r, ColorUtil.calcRGB(grayRGB, grayRGB, grayRGB));
			}
			else {
				Chk.wrt("DEMLemToFeature0Action::process5 pixelX=" + c + " pixelY=" + r);
			}
		}
		// Openness rows put y before x to match the survey X, Y header, followed by the centre
		// elevation and the value with one decimal.
		if (printStream6 != null) {
			String stringLemZ = Fmt.fmt(elevationAngleAverageDegrees, DECIMAL_PLACE_DEGREE);
			printStream6.println(y + "," + x + "," + z0 + "," + stringLemZ);
		}
		if (printStream7 != null) {
			String stringLemZ = Fmt.fmt(azimuthAngleAverageDegrees, DECIMAL_PLACE_DEGREE);
			printStream7.println(y + "," + x + "," + z0 + "," + stringLemZ);
		}
		// dOpen is the same half difference as image9 but without the 128 shift.
		double dOpen = (elevationAngleAverageDegrees - azimuthAngleAverageDegrees) / 2.0;
		if (printStream9 != null) {
			String stringLemZ = Fmt.fmt(dOpen, DECIMAL_PLACE_DEGREE);
			printStream9.println(y + "," + x + "," + z0 + "," + stringLemZ);
		}
		// Values are appended in the same order as the header built in processAllSheets; every
		// flag test must stay aligned with that header or the columns shift.
		if (printStreamAll != null) {
			String optionalColumns = "";
			optionalColumns += (demLemToFeature0Dialog.isSaveField02()? "," + Fmt.fmt(arrayGround2[0], DECIMAL_PLACE_DEGREE): "");
			optionalColumns += (demLemToFeature0Dialog.isSaveField03()? "," + Fmt.fmt(arrayGround2[1], DECIMAL_PLACE_DEGREE): "");
			optionalColumns += (demLemToFeature0Dialog.isSaveField04()? "," + Fmt.fmt(arrayGround2[2], 3): "");
			optionalColumns += (demLemToFeature0Dialog.isSaveField05()? "," + Fmt.fmt(arrayLaplacian[0], 3): "");
			optionalColumns += (demLemToFeature0Dialog.isSaveField06()? "," + Fmt.fmt(elevationAngleAverageDegrees, DECIMAL_PLACE_DEGREE): "");
			optionalColumns += (demLemToFeature0Dialog.isSaveField07()? "," + Fmt.fmt(azimuthAngleAverageDegrees, DECIMAL_PLACE_DEGREE): "");
			optionalColumns += (demLemToFeature0Dialog.isSaveField08()? "," + Fmt.fmt(arrayCurvature[0], DECIMAL_PLACE_CURVATURE): "");
			optionalColumns += (demLemToFeature0Dialog.isSaveField09()? "," + Fmt.fmt(dOpen, DECIMAL_PLACE_DEGREE): "");
			optionalColumns += (demLemToFeature0Dialog.isSaveField12()? "," + Fmt.fmt(arrayGroundD[0], DECIMAL_PLACE_DEGREE): "");
			optionalColumns += (demLemToFeature0Dialog.isSaveField13()? "," + Fmt.fmt(arrayGroundD[1], DECIMAL_PLACE_DEGREE): "");
			optionalColumns += (demLemToFeature0Dialog.isSaveField22()? "," + Fmt.fmt(arrayGround22[0], DECIMAL_PLACE_DEGREE): "");
			optionalColumns += (demLemToFeature0Dialog.isSaveField23()? "," + Fmt.fmt(arrayGround22[1], DECIMAL_PLACE_DEGREE): "");
			optionalColumns += (demLemToFeature0Dialog.isSaveField24()? "," + Fmt.fmt(arrayGround22[2], 3): "");
			optionalColumns += (demLemToFeature0Dialog.isSaveField25()? "," + Fmt.fmt(arrayGround22[3], 3): "");
			printStreamAll.println(id + "," + y + "," + x + "," + z0 + optionalColumns);
		}
		// The shapefile record repeats the combined-CSV values as attributes of a square cell
		// polygon.
		if (shpDataAll != null) {
			addRecordAll(id, x, y, z0, sheetGridSize, arrayGround2, arrayGroundD, arrayGround22, arrayLaplacian[0], elevationAngleAverageDegrees, azimuthAngleAverageDegrees, arrayCurvature[0], dOpen, shpDataAll);
		}
		// true tells processSheet to count this cell as fully processed.
		return true;
	}
	
	// 指定方向にoffset点まで調べ，天頂角の最小値(地上開度)と天底角の最小値(地下開度)をラジアンで得る
	private boolean calcElevationAngles(double z0x, double z0y, double z0, double blockSize, int offset, int blockX, int blockY, RectGridXY rectGridXY, double arrayRadians[], CheckInfo checkedInfo, CheckInfo confirmInfo) {
		// Walks offset cells out from the centre along (blockX, blockY) and keeps, over all
		// samples, the smallest zenith angle and the smallest nadir angle in radians, stored in
		// arrayRadians[0] and [1]. It fails as soon as one sample has no elevation, and also when
		// offset is 0, since nothing is then sampled.
		LandReport landReport = appMediator.getLandReport();
		double elevationAngleStart = Double.POSITIVE_INFINITY;
		double azimuthAngleStart = Double.POSITIVE_INFINITY;
		// Samples start one cell out; a diagonal step is sqrt(2) cells long horizontally, which
		// the distance computed from dx and dy accounts for.
		for (int i = 1; i <= offset; i++) {
			double zx = z0x + blockSize * blockX * i;
			double zy = z0y + blockSize * blockY * i;
			point3dTmp.x = zx;
			point3dTmp.y = zy;
			boolean getAltitude = rectGridXY.getAltitude(point3dTmp, false, null);
			if (! getAltitude) {
				return false;
			}
			double zz = point3dTmp.z;
			double dx = zx - z0x;
			double dy = zy - z0y;
			double dz = zz - z0;
			double partialHorizontalLength = Math.sqrt(dx * dx + dy * dy);
			// Zenith angle of the line to the sample is pi/2 minus its elevation angle. Example: a
			// rise of 10 over 10 m gives atan2 = pi/4, so the zenith is pi/4 (45 degrees); a drop
			// of 10 gives 3pi/4.
			double localElevationAngleStart = Math.PI / 2.0 - Math.atan2(dz, partialHorizontalLength);
			// The nadir angle is pi minus the zenith, i.e. pi/2 plus the elevation angle; for the
			// 10 m rise above it is 3pi/4 (135 degrees).
			double localAzimuthAngleStart = Math.PI - localElevationAngleStart;
			// Taking the minimum along the ray means the sample that rises most steeply sets the
			// above-ground openness and the one that drops most steeply sets the below-ground
			// openness.
			if (localElevationAngleStart < elevationAngleStart) {
				elevationAngleStart = localElevationAngleStart;
			}
			if (localAzimuthAngleStart < azimuthAngleStart) {
				azimuthAngleStart = localAzimuthAngleStart;
			}
		}
		// Still infinity only when no sample was taken.
		if (elevationAngleStart != Double.POSITIVE_INFINITY) {
			// 地上開度(elevationAngleStart)，地下開度(azimuthAngleStart)
			double elevationAngle = elevationAngleStart;
			double azimuthAngle = azimuthAngleStart;
			arrayRadians[0] = elevationAngle;
			arrayRadians[1] = azimuthAngle;
			return true;
		}
		return false;
	}

	/**
	 * Callback given to LEMParser through LEMParsable; each elevation string is converted and the
	 * point kept only when the value lies strictly between -111 and 4000, so anything at or below
	 * -111 is dropped.
	 */
	@Override
	public void processPoint(double x, double y, String strZ) {
		double z = LEMReadUtil.getElevationFromString(strZ);
		if (-111 < z && z < 4000) {
			arrayListPoint3d.add(new Point3d(x, y, z));
		}
	}
	
	/**
	 * Returns null when no combined shapefile name is set. Otherwise declares four fixed fields
	 * (ID, survey X, survey Y, elevation) plus one per enabled isSaveFieldNN flag, in the same
	 * order as the combined CSV.
	 */
	private SHPData createShpDataAll() {
		LandReport landReport = appMediator.getLandReport();
		String saveShpNameAll = demLemToFeature0Dialog.getSaveShpAll();
		if (saveShpNameAll == null || saveShpNameAll.length() == 0) {
			return null;
		}
		// appendExtension makes the name end in shp before it is used as the path.
		String realShpName = StringUtil.appendExtension(saveShpNameAll, "shp", true);
		File saveShpFileAll = new File(realShpName);
		// numField must count exactly the flags tested below, or the field arrays would be too
		// short or keep unset entries.
		int numField = 4;
		if (demLemToFeature0Dialog.isSaveField02()) { numField++; }
		if (demLemToFeature0Dialog.isSaveField03()) { numField++; }
		if (demLemToFeature0Dialog.isSaveField04()) { numField++; }
		if (demLemToFeature0Dialog.isSaveField05()) { numField++; }
		if (demLemToFeature0Dialog.isSaveField06()) { numField++; }
		if (demLemToFeature0Dialog.isSaveField07()) { numField++; }
		if (demLemToFeature0Dialog.isSaveField08()) { numField++; }
		if (demLemToFeature0Dialog.isSaveField09()) { numField++; }
		if (demLemToFeature0Dialog.isSaveField12()) { numField++; }
		if (demLemToFeature0Dialog.isSaveField13()) { numField++; }
		if (demLemToFeature0Dialog.isSaveField22()) { numField++; }
		if (demLemToFeature0Dialog.isSaveField23()) { numField++; }
		if (demLemToFeature0Dialog.isSaveField24()) { numField++; }
		if (demLemToFeature0Dialog.isSaveField25()) { numField++; }
		String[] arrayFieldName = new String[numField];
		char[] arrayType = new char[numField];
		int[] arrayLength = new int[numField];
		int[] arrayDigit = new int[numField];
		int[] arrayZoneBegin = null;
		int[] arrayZoneStartZ = null;
		int ifld = 0;
		// Type C is a character field; N fields give total width and decimals, e.g. elevation with
		// width 9 and 3 decimals fits 3999.999.
		arrayFieldName[ifld] = "ID"; arrayType[ifld] = 'C'; arrayLength[ifld] = 20; arrayDigit[ifld] = 0;
		ifld++;
		arrayFieldName[ifld] = "測量X"; arrayType[ifld] = 'N'; arrayLength[ifld] = 10; arrayDigit[ifld] = 1;
		ifld++;
		arrayFieldName[ifld] = "測量Y"; arrayType[ifld] = 'N'; arrayLength[ifld] = 10; arrayDigit[ifld] = 1;
		ifld++;
		arrayFieldName[ifld] = "標高"; arrayType[ifld] = 'N'; arrayLength[ifld] = 9; arrayDigit[ifld] = 3;
		if (demLemToFeature0Dialog.isSaveField02()) {
			ifld++;
			// Slope width 4 with one decimal fits up to 90.0; the direction fields use width 5 to
			// fit 359.9.
			arrayFieldName[ifld] = "0斜面勾配"; arrayType[ifld] = 'N'; arrayLength[ifld] = 4; arrayDigit[ifld] = DECIMAL_PLACE_DEGREE;
		}
		if (demLemToFeature0Dialog.isSaveField03()) {
			ifld++;
			arrayFieldName[ifld] = "0斜面方位"; arrayType[ifld] = 'N'; arrayLength[ifld] = 5; arrayDigit[ifld] = DECIMAL_PLACE_DEGREE;
		}
		if (demLemToFeature0Dialog.isSaveField04()) {
			ifld++;
			arrayFieldName[ifld] = "0偏差"; arrayType[ifld] = 'N'; arrayLength[ifld] = 7; arrayDigit[ifld] = 3;
		}
		if (demLemToFeature0Dialog.isSaveField05()) {
			ifld++;
			// The shapefile field name is shorter than the CSV column 0ラプラシアン; addRecordAll must
			// use this exact name.
			arrayFieldName[ifld] = "0ラプラシ"; arrayType[ifld] = 'N'; arrayLength[ifld] = 8; arrayDigit[ifld] = 3;
		}
		if (demLemToFeature0Dialog.isSaveField06()) {
			ifld++;
			arrayFieldName[ifld] = "0地上開度"; arrayType[ifld] = 'N'; arrayLength[ifld] = 5; arrayDigit[ifld] = DECIMAL_PLACE_DEGREE;
		}
		if (demLemToFeature0Dialog.isSaveField07()) {
			ifld++;
			arrayFieldName[ifld] = "0地下開度"; arrayType[ifld] = 'N'; arrayLength[ifld] = 5; arrayDigit[ifld] = DECIMAL_PLACE_DEGREE;
		}
		if (demLemToFeature0Dialog.isSaveField08()) {
			ifld++;
			arrayFieldName[ifld] = "0平均曲率"; arrayType[ifld] = 'N'; arrayLength[ifld] = 8; arrayDigit[ifld] = DECIMAL_PLACE_CURVATURE;
		}
		if (demLemToFeature0Dialog.isSaveField09()) {
			ifld++;
			arrayFieldName[ifld] = "0尾根谷度"; arrayType[ifld] = 'N'; arrayLength[ifld] = 5; arrayDigit[ifld] = DECIMAL_PLACE_DEGREE;
		}
		if (demLemToFeature0Dialog.isSaveField12()) {
			ifld++;
			arrayFieldName[ifld] = "D斜面勾配"; arrayType[ifld] = 'N'; arrayLength[ifld] = 4; arrayDigit[ifld] = DECIMAL_PLACE_DEGREE;
		}
		if (demLemToFeature0Dialog.isSaveField13()) {
			ifld++;
			arrayFieldName[ifld] = "D斜面方位"; arrayType[ifld] = 'N'; arrayLength[ifld] = 5; arrayDigit[ifld] = DECIMAL_PLACE_DEGREE;
		}
		if (demLemToFeature0Dialog.isSaveField22()) {
			ifld++;
			arrayFieldName[ifld] = "2斜面勾配"; arrayType[ifld] = 'N'; arrayLength[ifld] = 4; arrayDigit[ifld] = DECIMAL_PLACE_DEGREE;
		}
		if (demLemToFeature0Dialog.isSaveField23()) {
			ifld++;
			arrayFieldName[ifld] = "2斜面方位"; arrayType[ifld] = 'N'; arrayLength[ifld] = 5; arrayDigit[ifld] = DECIMAL_PLACE_DEGREE;
		}
		if (demLemToFeature0Dialog.isSaveField24()) {
			ifld++;
			arrayFieldName[ifld] = "2メキシカ"; arrayType[ifld] = 'N'; arrayLength[ifld] = 8; arrayDigit[ifld] = 3;
		}
		if (demLemToFeature0Dialog.isSaveField25()) {
			ifld++;
			arrayFieldName[ifld] = "2固有値比"; arrayType[ifld] = 'N'; arrayLength[ifld] = 6; arrayDigit[ifld] = 3;
		}
		// Shape type 5 is the shapefile polygon type, matching the square cell ring each record
		// gets in addRecordAll; setEditable is called before any record is added.
		SHPData shpDataAll = new SHPData(5, saveShpFileAll.getName(), saveShpFileAll.getAbsolutePath(), arrayFieldName, arrayType, arrayLength, arrayDigit, arrayZoneBegin, arrayZoneStartZ, landReport);
		shpDataAll.setEditable();
		return shpDataAll;
	}
	
	/**
	 * Creates one record per processed cell, setting each attribute by the field name
	 * createShpDataAll declared, then attaches a closed square ring of side sheetGridSize centred
	 * on x, y.
	 */
	private void addRecordAll(String strID, double x, double y, double z, double sheetGridSize, double[] arrayGround2, double[] arrayGroundD, double[] arrayGround22, double laplacian, double elevationAngleAverageDegrees, double azimuthAngleAverageDegrees, double curvature, double dOpen, SHPData shpDataAll) {
		LandReport landReport = appMediator.getLandReport();
		SHPRecord shpRecord = shpDataAll.createNewRecord();
		String strShp = "";
		shpRecord.setAttributeMisc("ID", strID, landReport);
		// Survey X takes y and survey Y takes x, as in the CSV rows.
		strShp = Fmt.fmt(y, 1 );
		shpRecord.setAttributeMisc("測量X", strShp, landReport);
		strShp = Fmt.fmt(x, 1 );
		shpRecord.setAttributeMisc("測量Y", strShp, landReport);
		strShp = Fmt.fmt(z, 3 );
		shpRecord.setAttributeMisc("標高", strShp, landReport);
		if (demLemToFeature0Dialog.isSaveField02()) {
			strShp = Fmt.fmt(arrayGround2[0], DECIMAL_PLACE_DEGREE );
			shpRecord.setAttributeMisc("0斜面勾配", strShp, landReport);
		}
		if (demLemToFeature0Dialog.isSaveField03()) {
			strShp = Fmt.fmt(arrayGround2[1], DECIMAL_PLACE_DEGREE );
			shpRecord.setAttributeMisc("0斜面方位", strShp, landReport);
		}
		if (demLemToFeature0Dialog.isSaveField04()) {
			strShp = Fmt.fmt(arrayGround2[2], 3 );
			shpRecord.setAttributeMisc("0偏差", strShp, landReport);
		}
		if (demLemToFeature0Dialog.isSaveField05()) {
			strShp = Fmt.fmt(laplacian, 3);
			shpRecord.setAttributeMisc("0ラプラシ", strShp, landReport);
		}
		if (demLemToFeature0Dialog.isSaveField06()) {
			strShp = Fmt.fmt(elevationAngleAverageDegrees, DECIMAL_PLACE_DEGREE );
			shpRecord.setAttributeMisc("0地上開度", strShp, landReport);
		}
		if (demLemToFeature0Dialog.isSaveField07()) {
			strShp = Fmt.fmt(azimuthAngleAverageDegrees, DECIMAL_PLACE_DEGREE);
			shpRecord.setAttributeMisc("0地下開度", strShp, landReport);
		}
		if (demLemToFeature0Dialog.isSaveField08()) {
			strShp = Fmt.fmt(curvature, DECIMAL_PLACE_CURVATURE );
			shpRecord.setAttributeMisc("0平均曲率", strShp, landReport);
		}
		if (demLemToFeature0Dialog.isSaveField09()) {
			strShp = Fmt.fmt(dOpen, DECIMAL_PLACE_DEGREE);
			shpRecord.setAttributeMisc("0尾根谷度", strShp, landReport);
		}
		if (demLemToFeature0Dialog.isSaveField12()) {
			strShp = Fmt.fmt(arrayGroundD[0], DECIMAL_PLACE_DEGREE );
			shpRecord.setAttributeMisc("D斜面勾配", strShp, landReport);
		}
		if (demLemToFeature0Dialog.isSaveField13()) {
			strShp = Fmt.fmt(arrayGroundD[1], DECIMAL_PLACE_DEGREE );
			shpRecord.setAttributeMisc("D斜面方位", strShp, landReport);
		}
		if (demLemToFeature0Dialog.isSaveField22()) {
			strShp = Fmt.fmt(arrayGround22[0], DECIMAL_PLACE_DEGREE );
			shpRecord.setAttributeMisc("2斜面勾配", strShp, landReport);
		}
		if (demLemToFeature0Dialog.isSaveField23()) {
			strShp = Fmt.fmt(arrayGround22[1], DECIMAL_PLACE_DEGREE );
			shpRecord.setAttributeMisc("2斜面方位", strShp, landReport);
		}
		if (demLemToFeature0Dialog.isSaveField24()) {
			strShp =Fmt.fmt(arrayGround22[2], 3);
			shpRecord.setAttributeMisc("2メキシカ", strShp, landReport);
		}
		if (demLemToFeature0Dialog.isSaveField25()) {
			strShp =Fmt.fmt(arrayGround22[3], 3);
			shpRecord.setAttributeMisc("2固有値比", strShp, landReport);
		}
		
		// x,y を中心に1辺sheetGridSizeのセルタイルを描く
		double xb = sheetGridSize / 2;
		// Five vertices close the ring by repeating the first corner; every vertex has z fixed at
		// -999.
		Polyline3d polyline3d = new Polyline3d(5);
		polyline3d.add(x - xb, y - xb, -999.0);
		polyline3d.add(x + xb, y - xb, -999.0);
		polyline3d.add(x + xb, y + xb, -999.0);
		polyline3d.add(x - xb, y + xb, -999.0);
		polyline3d.add(x - xb, y - xb, -999.0);
		// The corners were added counter-clockwise with y up; reversing makes the ring clockwise,
		// the outer-ring orientation the shapefile format uses.
		polyline3d.reverse();
		SHPPolyline polyline = new SHPPolyline(polyline3d, false, false, shpRecord);
		shpRecord.addElement(polyline);
		shpDataAll.addRecord(shpRecord);
	}
	
	// 点の画像にラプラシアンをグレースケールで出す
	private boolean calcLaplacian(int c, int r, double x, double y, double sheetGridSize, RectGridXY rectGridXY, BufferedImage imageLaplacian, PrintStream printStreamLaplacian, double[] arrayLaplacian) {
		// Five-point Laplacian: the second differences along x and y, each divided by the squared
		// spacing, summed. It fails when any of the five elevations is missing. Example: centre 10
		// with all four neighbours 11 at spacing 1 gives 2 + 2 = 4; positive values mark a hollow.
		LandReport landReport = appMediator.getLandReport();
		// 中心と上下左右の4点
		final int[] arrayX = new int[5];
		// Offsets: index 0 centre, 1 west, 2 east, 3 north, 4 south.
		arrayX[0] =  0; arrayX[1] = -1; arrayX[2] = +1; arrayX[3] =  0; arrayX[4] =  0;
		final int[] arrayY = new int[5];
		arrayY[0] =  0; arrayY[1] =  0; arrayY[2] =  0; arrayY[3] = +1; arrayY[4] = -1;
		final double[] variance = new double[arrayX.length];
		double z0 = 0.0d;
		for (int i = 0; i < arrayX.length; i++) {
			point3dTmp.x = x + sheetGridSize * arrayX[i];
			point3dTmp.y = y + sheetGridSize * arrayY[i];
			boolean getAltitude = rectGridXY.getAltitude(point3dTmp, false, null);
			if (! getAltitude) {
				return false;
			}
			variance[i] = point3dTmp.z;
			if (i == 0) {
				z0 = point3dTmp.z;
			}
		}
		double s = sheetGridSize * sheetGridSize;
		double laplacian = 0.0d;
		laplacian =
			(variance[1] - variance[0] - (variance[0] - variance[2])) / s +
			(variance[3] - variance[0] - (variance[0] - variance[4])) / s;
		arrayLaplacian[0] = laplacian;
		if (printStreamLaplacian != null) {
			String stringLemZ = Fmt.fmt(arrayLaplacian[0], 3);
			printStreamLaplacian.println(y + "," + x + "," + z0 + "," + stringLemZ);
		}
		if (imageLaplacian != null) {
			if (c >= 0 && c < imageLaplacian.getWidth() && r >= 0 && r < imageLaplacian.getHeight()) {
				// Gray is (1.28 - L) / 2.56 * 255 clamped to 0..255: L = 0.64 gives 63 and L = 0
				// gives 127, so hollows come out darker and convex spots lighter.
				int newIntNumber = (int)( (1.0 * LAPLACIAN_MAX - laplacian) / (LAPLACIAN_MAX - LAPLACIAN_MIN) * 255);
				if (newIntNumber < 0) {
					newIntNumber = 0;
				}
				if (newIntNumber > 255) {
					newIntNumber = 255;
				}
				imageLaplacian.setRGB(c, r, ColorUtil.calcRGB(newIntNumber, newIntNumber, newIntNumber));
			}
			else {
				Chk.wrt("DEMLemToFeature0Action::processLaplacian pixelX=" + c + " pixelY=" + r);
			}
		}
		return true;
	}
	
	// 平面当てはめによる斜面勾配・方位・偏差と，平均曲率を求める
	private boolean calcSlopeFeatures(int c, int r, double x, double y, double z, double sheetGridSize, RectGridXY rectGridXY, BufferedImage imageSlope, BufferedImage imageDirection, BufferedImage imageDeviation, BufferedImage imageCurvature, PrintStream printStreamSlope, PrintStream printStreamDirection, PrintStream printStreamDeviation, PrintStream printStreamCurvature, double[] arrayGround2, double arrayCurvature[]) {
		// Fits a plane through the four elevations of the cell square north-east of the centre to
		// get slope, direction and deviation, and takes mean curvature from the centre's 3x3
		// window. It fails if any lookup has no elevation or the plane cannot be fitted or
		// evaluated; outputs are written only after every value exists.
		LandReport landReport = appMediator.getLandReport();
		final int[] arrayX = new int[9];
		// 3x3 offsets row by row from the north: 0 NW, 1 N, 2 NE, 3 W, 4 centre, 5 E, 6 SW, 7 S, 8
		// SE; entries left at 0 are the middle column and row.
		arrayX[0] = -1; arrayX[2] = +1; arrayX[3] = -1; arrayX[5] = +1; arrayX[6] = -1; arrayX[8] = +1;
		final int[] arrayY = new int[9];
		arrayY[0] = +1; arrayY[1] = +1; arrayY[2] = +1; arrayY[6] = -1; arrayY[7] = -1; arrayY[8] = -1;
		final double[] variance = new double[arrayX.length];
		for (int i = 0; i < arrayX.length; i++) {
			point3dTmp.x = x + sheetGridSize * arrayX[i];
			point3dTmp.y = y + sheetGridSize * arrayY[i];
			boolean getAltitude = rectGridXY.getAltitude(point3dTmp, false, null);
			if (! getAltitude) {
				return false;
			}
			variance[i] = point3dTmp.z;
		}
		
		double dx = sheetGridSize;
		double dy = sheetGridSize;
		double v0 = variance[0];
		double v1 = variance[1];
		double v2 = variance[2];
		double v3 = variance[3];
		double v4 = variance[4];
		double v5 = variance[5];
		double v6 = variance[6];
		double v7 = variance[7];
		double v8 = variance[8];
		
		// 0 [degree] 斜面勾配
		// 1 [degree] 斜面方位
		// 2 [m] 偏差
		double slopeDegrees = UNDEF_RADIAN;
		double directionDegrees = UNDEF_RADIAN;
		double xTmpArray[] = new double[4];
		double yTmpArray[] = new double[4];
		double zTmpArray[] = new double[4];
		// Corners of the square, one cell apart: the centre, its east, north-east and north
		// neighbours.
		xTmpArray[0] = x;
		yTmpArray[0] = y;
		xTmpArray[1] = x + sheetGridSize;
		yTmpArray[1] = y;
		xTmpArray[2] = x + sheetGridSize;
		yTmpArray[2] = y + sheetGridSize;
		xTmpArray[3] = x;
		yTmpArray[3] = y  + sheetGridSize;
		for (int i = 0; i < 4; i++) {
			point3dTmp.x = xTmpArray[i];
			point3dTmp.y = yTmpArray[i];
			boolean gotSlope = rectGridXY.getAltitude(point3dTmp, false, null);
			if (! gotSlope) {
				return false;
			}
			zTmpArray[i] = point3dTmp.z;
		}
		// Four-point plane parameters a, b, c, d; null means no plane could be fitted and the cell
		// fails.
		double[] array06 = PlaneEquation.getParameter4(xTmpArray, yTmpArray, zTmpArray);
		if (array06 == null) {
			Chk.wrt("DEMLemToFeature0Action::processSlope00 null parameter");
			return false;
		}
		double a1 = array06[0];
		double b1 = array06[1];
		double c1 = array06[2];
		double d1 = array06[3];
		slopeDegrees = Math.toDegrees( Geom3d.getPlaneSlopeAngle( a1, b1, c1 ) );
		// Direction is defined only when Geom3d.getPlaneSlope succeeds; the vector it leaves in
		// the static fields intersectionX and intersectionY must be read right after the call.
		if (Geom3d.getPlaneSlope( a1, b1, c1)) {
			double intersectionX = Geom3d.intersectionX;
			double intersectionY = Geom3d.intersectionY;
			directionDegrees = Math.toDegrees(Math.atan2( intersectionY, intersectionX ) ); // -PI..PI
			// atan2 gives -180..180 degrees; adding 180 and wrapping puts the result in 0..360,
			// e.g. -90 becomes 90.
			directionDegrees += 180.0;
			if (directionDegrees > 360.0) {
				directionDegrees -= 360;
			}
			if (directionDegrees < 0) {
				directionDegrees += 360;
			}
		}
		else {
			Chk.wrt("DEMLemToFeature0Action::processSlope00 cannot get directionDegree a1=" + a1 + " b1=" + b1 + " c1=" + c1 + " d1=" + d1);
			// A failed direction keeps -1, which later suppresses the direction CSV row and pixel.
			directionDegrees = UNDEF_RADIAN;
		}
		double deviation = 0.0;
		double tmpZ = 0.0;
		double deviationTmp = 0.0;
		double deviationTmpZ2 = 0.0;
		// Squared residuals of the four corners from the fitted plane; Geom3d.elevation is also a
		// static result read right after each call.
		for (int i = 0; i < 4; i++) {
			if (!Geom3d.getElevationOnPlane( xTmpArray[i], yTmpArray[i], a1, b1, c1, d1)) {
				Chk.wrt("DEMLemToFeature0Action::processSlope00 fail Geom3d.getElevationOnPlane");
				return false;
			}
			tmpZ = Geom3d.elevation;
			deviationTmp = ( zTmpArray[i] - tmpZ ) * ( zTmpArray[i] - tmpZ ); 
			deviationTmpZ2 = deviationTmpZ2 + deviationTmp;
		}
		
		// Root of the residual sum over 3. Example: residuals of 0.1 m at each corner give
		// sqrt(0.04 / 3) = 0.115 m.
		deviation = Math.sqrt( deviationTmpZ2 / 3.0 );
		arrayGround2[2] = deviation;
		if (deviation > 100000.0) {
			Chk.wrt("DEMLemToFeature0Action::processSlope00 big deviation=" + deviation);
		}
		arrayGround2[0] = slopeDegrees;
		arrayGround2[1] = directionDegrees;
		
		// 平均曲率: 縦横方向と対角方向で求めた曲率の平均
		double zx = (v5 - v3) / (2.0 * dx);
		// First pass on the axis neighbours: zx from east minus west and zy from south minus north
		// over twice the spacing, zxx and zyy from second differences, and zxy from the four
		// diagonals.
		double zy = (v7 - v1) / (2.0 * dy);
		double zxx = (v3 + v5 - 2.0 * v4) / (dx * dx);
		double zyy = (v1 + v7 - 2.0 * v4) / (dy * dy);
		double zxy = (v6 - v2 - v8 + v0) / (2.0 * (dx * dx + dy * dy));
		double r1 = Math.sqrt(1.0 + zx * zx + zy * zy);
		// Mean curvature of a surface z(x, y): (zxx(1 + zy^2) + zyy(1 + zx^2) - 2 zx zy zxy) / (2
		// (1 + zx^2 + zy^2)^1.5).
		double r2 = (zxx * (1.0 + zy * zy) + zyy * (1.0 + zx * zx) - 2.0 * zx * zy * zxy) / (2.0 * r1 * r1 * r1);
		// Second pass repeats the formula on axes turned 45 degrees, using the diagonal neighbours
		// at distance sqrt(dx^2 + dy^2) and the axis neighbours for the cross term.
		zx = (v8 - v0) / (2.0 * Math.sqrt(dx * dx + dy * dy));
		zy = (v2 - v6) / (2.0 * Math.sqrt(dx * dx + dy * dy));
		zxx = (v8 + v0 - 2.0 * v4) / (dx * dx + dy * dy);
		zyy = (v2 + v6 - 2.0 * v4) / (dx * dx + dy * dy);
		zxy = (v5 - v3 - v7 + v1) / (dx * dx + dy * dy);
		r1 = Math.sqrt(1.0 + zx * zx + zy * zy);
		double r3 = (zxx * (1.0 + zy * zy) + zyy * (1.0 + zx * zx) - 2.0 * zx * zy * zxy) / (2.0 * r1 * r1 * r1);
		// The result is the mean of both passes. Example: centre 0 with all eight neighbours 1 at
		// spacing 1 gives 2 from the first pass and 1 from the second, so 1.5; a flat window gives
		// 0.
		arrayCurvature[0] = (r2 + r3) / 2.0;
		
		// Slope, direction and deviation rows are written at the centre of the fitted square, half
		// a cell north-east of the grid point, while the curvature row uses the grid point itself.
		if (printStreamSlope != null) {
			double x0Shift = x + 0.5 * sheetGridSize;
			double y0Shift = y + 0.5 * sheetGridSize;
			String stringLemZ = Fmt.fmt(slopeDegrees, 3);
			printStreamSlope.println(y0Shift + "," + x0Shift + "," + z + "," + stringLemZ);
		}
		if (printStreamDirection != null) {
			if (directionDegrees >= 0) {
				double x0Shift = x + 0.5 * sheetGridSize;
				double y0Shift = y + 0.5 * sheetGridSize;
				String stringLemZ = Fmt.fmt(directionDegrees, 3);
				printStreamDirection.println(y0Shift + "," + x0Shift + "," + z + "," + stringLemZ);
			}
		}
		if (printStreamDeviation != null) {
			double x0Shift = x + 0.5 * sheetGridSize;
			double y0Shift = y + 0.5 * sheetGridSize;
			String stringLemZ = Fmt.fmt(deviation, 3);
			printStreamDeviation.println(y0Shift + "," + x0Shift + "," + z + "," + stringLemZ);
		}
		if (printStreamCurvature != null) {
			String stringLemZ = Fmt.fmt( arrayCurvature[0], DECIMAL_PLACE_CURVATURE );
			printStreamCurvature.println(y + "," + x + "," + z + "," + stringLemZ);
		}
		if (imageSlope != null) {
			if (c >= 0 && c < imageSlope.getWidth() && r >= 0 && r < imageSlope.getHeight()) {
				// Slope gray is twice the angle in degrees, e.g. 30 degrees gives 60 and 90
				// degrees gives 180.
				int newIntNumber = (int)( slopeDegrees * 2);
				if (newIntNumber < 0) {
					newIntNumber = 0;
				}
				if (newIntNumber > 255) {
					newIntNumber = 255;
				}
				imageSlope.setRGB(c, r, ColorUtil.calcRGB(newIntNumber, newIntNumber, newIntNumber)); // RGB
			}
			else {
				Chk.wrt("DEMLemToFeature0Action::processSlope00 pixelX=" + c + " pixelY=" + r);
			}
		}
		if (imageDirection != null) {
			if (c >= 0 && c < imageDirection.getWidth() && r >= 0 && r < imageDirection.getHeight()) {
				// Direction is drawn as a hue only when defined; otherwise the pixel keeps its
				// initial white.
				if (directionDegrees >= 0) {
					imageDirection.setRGB(c, r, ColorUtil.hsv2rgbInt( directionDegrees ) ); // RGB
				}
			}
			else {
				Chk.wrt("DEMLemToFeature0Action::processSlope00 pixelX=" + c + " pixelY=" + r);
			}
		}
		if (imageDeviation != null) {
			if (c >= 0 && c < imageDeviation.getWidth() && r >= 0 && r < imageDeviation.getHeight()) {
				// Deviation gray is ten times the value in metres, clamped, e.g. 0.5 m gives 5 and
				// 25.5 m or more gives 255.
				int newIntNumber = (int)( deviation * 10 );
				if (newIntNumber < 0) {
					newIntNumber = 0;
				}
				if (newIntNumber > 255) {
					newIntNumber = 255;
				}
				imageDeviation.setRGB(c, r, ColorUtil.calcRGB(newIntNumber, newIntNumber, newIntNumber)); // RGB
			}
			else {
				Chk.wrt("DEMLemToFeature0Action::processSlope00 pixelX=" + c + " pixelY=" + r);
			}
		}
		if (imageCurvature != null) {
			if (c >= 0 && c < imageCurvature.getWidth() && r >= 0 && r < imageCurvature.getHeight()) {
				// Curvature gray is 1000 times the value plus 128, clamped: 0 gives 128, 0.05
				// gives 178, and beyond about plus or minus 0.128 it saturates.
				int newIntNumber = (int)( arrayCurvature[0] * 1000 ) + 128;
				if (newIntNumber < 0) {
					newIntNumber = 0;
				}
				if (newIntNumber > 255) {
					newIntNumber = 255;
				}
				imageCurvature.setRGB(c, r, ColorUtil.calcRGB(newIntNumber, newIntNumber, newIntNumber)); // RGB
			}
			else {
				Chk.wrt("DEMLemToFeature0Action::processSlope00 pixelX=" + c + " pixelY=" + r);
			}
		}
		return true;
	}
	
	// 中心と隣接2点で作る8つの三角形面から最急勾配の面を選び，D斜面勾配と方位を求める．
	// 流下方向の隣接点への流線をshpに追加する．
	private boolean calcSlopeD(int c, int r, double x, double y, double sheetGridSize, RectGridXY rectGridXY, BufferedImage imageSlopeD, BufferedImage imageDirectionD, PrintStream printStreamSlopeD, PrintStream printStreamDirectionD, SHPData flowLineSHPData, double[] arrayGroundD) {
		// Builds eight triangular facets from the centre and pairs of adjacent neighbours, takes
		// the steepest descending one from findSteepestFacet, and stores its slope in degrees and
		// its direction, counter-clockwise from east, in arrayGroundD. If no facet descends both
		// are set to -1 and nothing is written. A flow line to the neighbour nearest that
		// direction is added when that neighbour has an elevation.
		LandReport landReport = appMediator.getLandReport();
		final int[] arrayX = new int[9];
		arrayX[0] = -1; arrayX[2] = +1; arrayX[3] = -1; arrayX[5] = +1; arrayX[6] = -1; arrayX[8] = +1;
		final int[] arrayY = new int[9];
		arrayY[0] = +1; arrayY[1] = +1; arrayY[2] = +1; arrayY[6] = -1; arrayY[7] = -1; arrayY[8] = -1;
		final double[] variance = new double[arrayX.length];
		double z0 = 0.0d;
		for (int i = 0; i < arrayX.length; i++) {
			point3dTmp.x = x + sheetGridSize * arrayX[i];
			point3dTmp.y = y + sheetGridSize * arrayY[i];
			boolean getAltitude = rectGridXY.getAltitude(point3dTmp, false, null);
			if (! getAltitude) {
				return false;
			}
			variance[i] = point3dTmp.z;
			// Only index 4 has both offsets 0, so z0 is the centre, the same value as z8 below.
			if (arrayX[i] == 0 && arrayY[i] == 0) {
				z0 = point3dTmp.z;
			}
		}
		double z8 = variance[4];
		// 三角形面ごとの隣接点(辺方向の点，対角方向の点)
		double[] arrayZ1 = new double[8];
		// Facet i pairs an axis neighbour with the diagonal beside it: 0 E and NE, 1 N and NE, 2 N
		// and NW, 3 W and NW, 4 W and SW, 5 S and SW, 6 S and SE, 7 E and SE.
		double[] arrayZ2 = new double[8];
		arrayZ1[0] = variance[5]; arrayZ2[0] = variance[2];
		arrayZ1[1] = variance[1]; arrayZ2[1] = variance[2];
		arrayZ1[2] = variance[1]; arrayZ2[2] = variance[0];
		arrayZ1[3] = variance[3]; arrayZ2[3] = variance[0];
		arrayZ1[4] = variance[3]; arrayZ2[4] = variance[6];
		arrayZ1[5] = variance[7]; arrayZ2[5] = variance[6];
		arrayZ1[6] = variance[7]; arrayZ2[6] = variance[8];
		arrayZ1[7] = variance[5]; arrayZ2[7] = variance[8];
		double[] arrayAngle = new double[1];
		double[] arrayGradient = new double[1];
		if (! findSteepestFacet(z8, arrayZ1, arrayZ2, sheetGridSize, arrayAngle, arrayGradient)) {
			arrayGroundD[0] = UNDEF_RADIAN;
			arrayGroundD[1] = UNDEF_RADIAN;
			return false;
		}
		double angle = arrayAngle[0];
		// 斜面勾配
		double toDegree = Math.toDegrees(Math.atan(arrayGradient[0]));
		// The gradient is a rise-over-run ratio, so atan turns it into degrees, e.g. 1 gives 45.
		arrayGroundD[0] = toDegree;
		// 斜面方位
		double directionDegree = Math.toDegrees(angle);
		// findSteepestFacet can return exactly 2 pi for facet 7, which wraps to 0 here.
		if (directionDegree >= 360.0) {
			directionDegree =  directionDegree - 360.0;
		}
		if (directionDegree < 0.0) {
			directionDegree = directionDegree + 360.0;
		}
		arrayGroundD[1] = directionDegree;
		if (printStreamSlopeD != null) {
			String stringLemZ = Fmt.fmt(arrayGroundD[0], 3);
			printStreamSlopeD.println(y + "," + x + "," + z0 + "," + stringLemZ);
		}
		if (printStreamDirectionD != null) {
			String stringLemZ = Fmt.fmt(arrayGroundD[1], 3);
			printStreamDirectionD.println(y + "," + x + "," + z0 + "," + stringLemZ);
		}
		if (imageSlopeD != null) {
			if (c >= 0 && c < imageSlopeD.getWidth() && r >= 0 && r < imageSlopeD.getHeight()) {
				int newIntNumber = (int)( arrayGroundD[0] * 2);
				if (newIntNumber < 0) {
					newIntNumber = 0;
				}
				if (newIntNumber > 255) {
					newIntNumber = 255;
				}
				imageSlopeD.setRGB(c, r, ColorUtil.calcRGB(newIntNumber, newIntNumber, newIntNumber)); // RGB
			}
			else {
				Chk.wrt("DEMLemToFeature0Action::processSlope10 pixelX=" + c + " pixelY=" + r);
			}
		}
		if (imageDirectionD != null) {
			if (c >= 0 && c < imageDirectionD.getWidth() && r >= 0 && r < imageDirectionD.getHeight()) {
				imageDirectionD.setRGB(c, r, ColorUtil.hsv2rgbInt( arrayGroundD[1] ) ); // RGB
			}
			else {
				Chk.wrt("DEMLemToFeature0Action::processSlope10 pixelX=" + c + " pixelY=" + r);
			}
		}
		if (flowLineSHPData != null) {
			double zx = x;
			double zy = y;
			// The direction is binned into eight 45-degree sectors centred on the neighbour
			// directions; e.g. 100 degrees falls below 112.5 and points north, and 350 degrees
			// wraps back to east.
			if (arrayGroundD[1] < 22.5) {
				zx += sheetGridSize;
			}
			else if (arrayGroundD[1] < 67.5) {
				zx += sheetGridSize;
				zy += sheetGridSize;
			}
			else if (arrayGroundD[1] < 112.5) {
				zy += sheetGridSize;
			}
			else if (arrayGroundD[1] < 157.5) {
				zx -= sheetGridSize;
				zy += sheetGridSize;
			}
			else if (arrayGroundD[1] < 202.5) {
				zx -= sheetGridSize;
			}
			else if (arrayGroundD[1] < 247.5) {
				zx -= sheetGridSize;
				zy -= sheetGridSize;
			}
			else if (arrayGroundD[1] < 292.5) {
				zy -= sheetGridSize;
			}
			else if (arrayGroundD[1] < 337.5) {
				zx += sheetGridSize;
				zy -= sheetGridSize;
			}
			else {
				zx += sheetGridSize;
			}
			point3dTmp.x = zx;
			point3dTmp.y = zy;
			// A line whose end neighbour has no elevation is left out without notice.
			boolean getAltitude = rectGridXY.getAltitude(point3dTmp, false, null);
			if (getAltitude) {
				double zz = point3dTmp.z;
				addRecordFlowLine(x, y, z0, zx, zy, zz, arrayGroundD, flowLineSHPData);
			}
		}
		return true;
	}

	// 8つの三角形面から勾配が最大の面を選び，その傾斜方向(ラジアン)と勾配を得る．平坦ならfalse
	private boolean findSteepestFacet(double centerZ, double[] arrayZ1, double[] arrayZ2, double cellSize, double[] arrayAngle, double[] arrayGradient) {
		// Maps each facet's local angle onto the full circle: facets alternately add or subtract
		// the local angle from multiples of pi/2, so facet 0 spans 0..pi/4, facet 1 runs from pi/2
		// down to pi/4, and facet 7 from 2pi down to 7pi/4.
		double[] dataSection = {0, 1, 1, 2, 2, 3, 3, 4};
		double[] dataSign = {1, -1, 1, -1, 1, -1, 1, -1};
		double[] dataAngle = new double[8];
		double[] ydx_prom = new double[8];
		double[] array = new double[2];
		for (int i = 0; i < 8; i++) {
			calcFacetAngle(centerZ, arrayZ1[i], arrayZ2[i], cellSize, cellSize, array);
			dataAngle[i] = array[0];
			ydx_prom[i] = array[1];
		}
		// The strict comparison keeps the lowest-index facet among equal gradients.
		int ip = 0;
		double ydx_max = ydx_prom[0];
		for (int i = 1; i < 8; i++) {
			if (ydx_prom[i] > ydx_max) {
				ip = i;
				ydx_max = ydx_prom[i];
			}
		}
		// A best gradient of zero or less means no facet descends, as on a flat or a pit, so no
		// direction is returned.
		if (ydx_prom[ip] > 0) {
			// Example: centre 10, east 9 and north-east 9 at spacing 1: facet 0 has px = 1 and py
			// = 0, so angle 0 and gradient 1.
			arrayAngle[0] = dataSign[ip] * dataAngle[ip] + dataSection[ip] * Math.PI / 2.0;
			arrayGradient[0] = ydx_max;
			return true;
		}
		return false;
	}

	// 中心点と隣接2点で作る三角形面の傾斜方向(0..theta)と勾配を求める
	private boolean calcFacetAngle(double centerZ, double centerZ1, double centerZ2, double cellSizeX, double cellSizeY, double[] result) {
		// px is the drop from the centre to the axis neighbour and py the drop from the axis to
		// the diagonal neighbour, both per cell; their atan2 and length give the facet's descent
		// direction and gradient. A direction outside the facet's 0..theta wedge is pinned to the
		// nearer edge: below 0 the gradient becomes px along the axis, above theta the drop to the
		// diagonal over the diagonal length. For square cells theta is pi/4.
		double angle, ydx_prom;
		double px = (centerZ - centerZ1) / cellSizeX;
		double py = (centerZ1 - centerZ2) / cellSizeY;
		angle = Math.atan2(py, px);
		ydx_prom = Math.sqrt(px * px + py * py);
		double theta = Math.atan2(cellSizeY, cellSizeX);
		double rmax1 = Math.sqrt(cellSizeX * cellSizeX + cellSizeY * cellSizeY);
		if (angle < 0.0) {
			// 負の時 0.0 x微分採用
			angle = 0.0;
			ydx_prom = px;
		}
		else if (angle > theta) {
			// テーターより大きい時
			angle = theta;
			// Example: centre 10, diagonal 8, spacing 1 give (10 - 8) / sqrt(2) = 1.414.
			ydx_prom = (centerZ - centerZ2) / rmax1;
		}
		result[0] = angle;
		result[1] = ydx_prom;
		return true;
	}
	
	// 検証用の円錐状テスト点群をテキストに書き出す
	private void createTextDataTxt() {
		// Writes a synthetic cone over a fixed sheet: one point every 5 m starting 2.5 m inside
		// the edges, rows from north to south, with elevation 4000 minus the horizontal distance
		// from the sheet centre. Each line holds a running number from 1, x, y, z and a constant
		// 1.
		Chk.wrt("DEMLemToFeature0Action::createTextDataTxt start");
		Rect2d rect = SheetUtil.getSheetRect("02pd212", 2500);
		double centerX = (rect.minX + rect.maxX) / 2.0;
		double centerY = (rect.minY + rect.maxY) / 2.0;
		File saveFile = new File("D:\\work\\2012\\201206太田川のDTM\\test2_0_txt\\02pd212_5g.txt");
        FileOutputStream fileOutputStream;
		try {
			fileOutputStream = new FileOutputStream(saveFile);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			PrintStream printStream = new PrintStream(bufferedOutputStream);
			int i = 1;
			for (double y = rect.maxY - 2.5; y > rect.minY; y -= 5.0) {
				for (double x = rect.minX + 2.5; x < rect.maxX; x += 5.0) {
	    	        double dx = x - centerX;
	    	        double dy = y - centerY;
	    	        double dz = 4000.0 - Math.sqrt(dx * dx + dy * dy);
	    	        printStream.println(i + "," + x + "," + y + "," + dz + "," + 1);
	    	        i++;
				}
			}
    		printStream.close();
		} catch (FileNotFoundException e) {
			Chk.wrt("DEMLemToFeature0Action::createTextDataTxt [" + saveFile + "]");
		}
		Chk.wrt("DEMLemToFeature0Action::createTextDataTxt save " + saveFile.getAbsolutePath());
	}
	
	/**
	 * Returns null when neither folder 14 nor folder 15 is named; otherwise the name from 14, or
	 * from 15 when 14 is empty, names the flow-line shapefile, so lines are also collected when
	 * only catchment polygons are wanted.
	 */
	private SHPData createShpDataFlowLine() {
		LandReport landReport = appMediator.getLandReport();
		String saveShpNameFlowLine = demLemToFeature0Dialog.getFolderSave14();
		if (saveShpNameFlowLine == null || saveShpNameFlowLine.length() == 0) {
			saveShpNameFlowLine = demLemToFeature0Dialog.getFolderSave15();
		}
		if (saveShpNameFlowLine == null || saveShpNameFlowLine.length() == 0) {
			return null;
		}
		String realShpName = StringUtil.appendExtension(saveShpNameFlowLine, "shp", true);
		File saveShpFileAll = new File(realShpName);
		int numField = 2;
		String[] arrayFieldName = new String[numField];
		char[] arrayType = new char[numField];
		int[] arrayLength = new int[numField];
		int[] arrayDigit = new int[numField];
		int[] arrayZoneBegin = null;
		int[] arrayZoneStartZ = null;
		int ifld = 0;
		arrayFieldName[ifld] = "D斜面勾配";
			arrayType[ifld] = 'N'; arrayLength[ifld] = 4; arrayDigit[ifld] = DECIMAL_PLACE_DEGREE;
		ifld++;
		arrayFieldName[ifld] = "D斜面方位";
			arrayType[ifld] = 'N'; arrayLength[ifld] = 5; arrayDigit[ifld] = DECIMAL_PLACE_DEGREE;
		// Type 13 is the shapefile PolyLineZ type, matching the two 3D vertices of each flow line.
		SHPData shpDataAll = new SHPData(13, saveShpFileAll.getName(), saveShpFileAll.getAbsolutePath(), arrayFieldName, arrayType, arrayLength, arrayDigit, arrayZoneBegin, arrayZoneStartZ, landReport);
		shpDataAll.setEditable();
		return shpDataAll;
	}
	
	/**
	 * Stores one two-vertex line from the cell centre to the chosen neighbour with both
	 * elevations, carrying the D slope and direction as attributes; the field names must match
	 * those declared in createShpDataFlowLine.
	 */
	private void addRecordFlowLine(double zx, double zy, double z0, double zxx, double zyy, double zzz, double[] arrayGroundD, SHPData shpDataFlowLine) {
		LandReport landReport = appMediator.getLandReport();
		SHPRecord shpRecord = shpDataFlowLine.createNewRecord();
		String strShp = "";
		strShp = Fmt.fmt( arrayGroundD[0], DECIMAL_PLACE_DEGREE );
		shpRecord.setAttributeMisc("D斜面勾配", strShp, landReport);
		strShp = Fmt.fmt( arrayGroundD[1], DECIMAL_PLACE_DEGREE );
		shpRecord.setAttributeMisc("D斜面方位", strShp, landReport);
		
		Polyline3d polyline3d = new Polyline3d(2);
		polyline3d.add(zx, zy, z0);
		polyline3d.add(zxx, zyy, zzz);
		SHPPolyline polyline = new SHPPolyline(polyline3d, false, false, shpRecord);
		shpRecord.addElement(polyline);
		shpDataFlowLine.addRecord(shpRecord);
	}
	
	/**
	 * Turns the collected flow lines into catchment polygons: lines become links of a network,
	 * NetUtil.listupLinkGroup0 groups them, and each group becomes the outline of the squares
	 * around its nodes. Groups are handled from the largest link count down, so ID 1 goes to the
	 * group with the most links. Returns null when there are no lines, no usable tile size or no
	 * groups.
	 */
	private SHPData processLineToArea(SHPData shpDataFlowLine) {
		if (shpDataFlowLine == null) {
			Chk.wrt("DEMLemToFeature0Action::processLineToArea null shpDataFlowLine");
			return null;
		}
		Rect3d rect3d = shpDataFlowLine.getBoundingBox();
		Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
		SHPPolyline[] polylineArray = shpDataFlowLine.getPolylineArray();
		if (polylineArray == null || polylineArray.length == 0) {
			return null;
		}
		Rect2d rect2dTmp = new Rect2d();
		// The tile size is the x extent of the first line that extends in both x and y, i.e. a
		// diagonal flow line spanning one cell; e.g. a line from (100, 200) to (105, 205) gives 5.
		// Axis-aligned lines have zero extent on one side and are passed over.
		double tileSize = -1;
		for (int i = 0; i < polylineArray.length; i++) {
	        polylineArray[i].getRectangle(rect2dTmp);
			if (rect2dTmp.maxX > rect2dTmp.minX && rect2dTmp.maxY > rect2dTmp.minY) {
				tileSize = rect2dTmp.maxX - rect2dTmp.minX;
				break;
			}
		}
		// If every flow line runs along an axis there is no tile size and no polygons are made.
		if (tileSize <= 0) {
			ErrorLog.println("DEMLemToFeature0Action::processLineToArea fail tileSize1=" + tileSize);
			return null;
		}
		NetWork netWork0 = new NetWork(rect2d, polylineArray.length, SEGMENT_PER_TILE);
		for (int i = 0; i < polylineArray.length; i++) {
			netWork0.addLink(polylineArray[i].getCount(), polylineArray[i].getX(), polylineArray[i].getY(), polylineArray[i].getZ(), polylineArray[i]);
		}
		NetLink[][] netLinkArrayArray0 = NetUtil.listupLinkGroup0(netWork0);
		if (netLinkArrayArray0 == null || netLinkArrayArray0.length == 0) {
			ErrorLog.println("DEMLemToFeature0Action::processLineToArea null netLink0");
			return null;
		}
		for (int i = 0; i < netLinkArrayArray0.length; i++) {
			if (netLinkArrayArray0[i].length == 1) {
				// NOOP
			}
		}
		// リンク数による面積の概算で並べ替える
		SortDouble[] sortDoubleArray = new SortDouble[netLinkArrayArray0.length];
		for (int i = 0; i < netLinkArrayArray0.length; i++) {
			int number = netLinkArrayArray0[i].length;
			// The score is link count times cell area, a rough catchment area, e.g. 40 links at 5
			// m give 1000. Sorting ascending and walking from the end handles large groups first.
			double score = netLinkArrayArray0[i].length * tileSize * tileSize;
			sortDoubleArray[i] = new SortDouble(score, netLinkArrayArray0[i]);
		}
		Arrays.sort(sortDoubleArray);
		
		// Non-null here because this method is only reached when folder 15 is named.
		SHPData shpDataFlowArea = createShpDataFlowArea();
		int arrayId = 1;
		PointChecker pointChecker = null;
		NetWork outlineNet = null;
		// Half the tile size; each node becomes a square of side tileSize centred on it, the same
		// cell footprint as in addRecordAll.
		double tileRadius = tileSize / 2.0;
		double[] arrayX = new double[5];
		double[] arrayY = new double[5];
		double[] arrayZ = new double[5];
		// Progress switches to this phase, with one step per group.
		measureString0 = "集水面積のポリゴン作成";
		measureCountAll = sortDoubleArray.length;
		measureCountCurrent = 0;
		for (int arrayParent = sortDoubleArray.length - 1; arrayParent >= 0; arrayParent--) {
			measureCountCurrent++;
			NetLink[] netLinkArray1 = (NetLink[])sortDoubleArray[arrayParent].getObject();
			// A fresh point checker and outline network per group, so nodes of one group never
			// suppress squares in another.
			pointChecker = new PointChecker(rect2d, netLinkArray1.length, POINT_PER_TILE);
			outlineNet = new NetWork(rect2d, netLinkArray1.length, SEGMENT_PER_TILE);
			for (int i = 0; i < netLinkArray1.length; i++) {
				NetNode initNode = netLinkArray1[i].getInitNode();
				NetNode termNode = netLinkArray1[i].getTermNode();
				Object found;
				// searchPoint finds an earlier node at the same position; only a new position adds
				// a square, so a node shared by two links contributes once.
				if ((found = pointChecker.searchPoint(initNode.x, initNode.y, null, true)) == null) {
					pointChecker.addPoint(initNode.x, initNode.y, initNode.z, null, true);
					double x = initNode.x;
					double y = initNode.y;
					// The square ring closes back on its first corner at the south-west.
					arrayX[0] = x - tileRadius; arrayY[0] = y - tileRadius;
					arrayX[1] = x + tileRadius; arrayY[1] = y - tileRadius;
					arrayX[2] = x + tileRadius; arrayY[2] = y + tileRadius;
					arrayX[3] = x - tileRadius; arrayY[3] = y + tileRadius;
					arrayX[4] = x - tileRadius; arrayY[4] = y - tileRadius;
					outlineNet.addPolygonForOutline(5, arrayX, arrayY, arrayZ, null, true);
				}
				if ((found = pointChecker.searchPoint(termNode.x, termNode.y, null, true)) == null) {
					pointChecker.addPoint(termNode.x, termNode.y, termNode.z, null, true);
					double x = termNode.x;
					double y = termNode.y;
					arrayX[0] = x - tileRadius; arrayY[0] = y - tileRadius;
					arrayX[1] = x + tileRadius; arrayY[1] = y - tileRadius;
					arrayX[2] = x + tileRadius; arrayY[2] = y + tileRadius;
					arrayX[3] = x - tileRadius; arrayY[3] = y + tileRadius;
					arrayX[4] = x - tileRadius; arrayY[4] = y - tileRadius;
					outlineNet.addPolygonForOutline(5, arrayX, arrayY, arrayZ, null, true);
				}
			}
			// createOutline merges the squares into one or more rings; a group with no outline
			// gets no record and uses up no ID.
			ArrayList arrayListOutline = outlineNet.createOutline();
			if (arrayListOutline != null && ! arrayListOutline.isEmpty()) {
				Object[] objects = arrayListOutline.toArray();
				Polyline3d[] outline = new Polyline3d[objects.length];
				System.arraycopy(objects, 0, outline, 0, objects.length);
				addRecordFlowArea(arrayId, outline, shpDataFlowArea);
				arrayId++;
			}
		}
		return shpDataFlowArea;
	}

	/**
	 * Writes one catchment record: its ID, the area of its rings in squared map units truncated to
	 * an integer, and a clone of each ring. The ring areas are summed with their signs before the
	 * absolute value is taken, e.g. 1234.9 gives 1234.
	 */
	private void addRecordFlowArea(int arrayId, Polyline3d[] lineArray, SHPData shpDataAll) {
		LandReport landReport = appMediator.getLandReport();
		double area2d = 0.0;
		for (int i = 0; i < lineArray.length; i++) {
			area2d += lineArray[i].getArea2D();
		}
		area2d = Math.abs(area2d);
		int area = (int)area2d;
		SHPRecord shpRecord = shpDataAll.createNewRecord();
		shpRecord.setAttributeInt(FIELD_NAME_FLOW_REGION, arrayId);
		shpRecord.setAttributeInt("D面積", area);
		for (int i = 0; i < lineArray.length; i++) {
			Polyline3d polyline3d = (Polyline3d)lineArray[i].clone();
			SHPPolyline polyline = new SHPPolyline(polyline3d, false, false, shpRecord);
			shpRecord.addElement(polyline);
		}
		shpDataAll.addRecord(shpRecord);
	}

	/**
	 * Declares the polygon shapefile named by folder 15 with two integer fields, the catchment ID
	 * and its area; returns null when that name is empty.
	 */
	private SHPData createShpDataFlowArea() {
		LandReport landReport = appMediator.getLandReport();
		String saveShpNameFlowArea = demLemToFeature0Dialog.getFolderSave15();
		if (saveShpNameFlowArea == null || saveShpNameFlowArea.length() == 0) {
			return null;
		}
		String realShpName = StringUtil.appendExtension(saveShpNameFlowArea, "shp", true);
		File saveShpFileAll = new File(realShpName);
		int numField = 2;
		String[] arrayFieldName = new String[numField];
		char[] arrayType = new char[numField];
		int[] arrayLength = new int[numField];
		int[] arrayDigit = new int[numField];
		int[] arrayZoneBegin = null;
		int[] arrayZoneStartZ = null;
		int ifld = 0;
		// Width FIELD_LENGTH_FLOW_REGION with no decimals; the area field has 10 digits, so
		// truncated areas up to 9999999999 fit.
		arrayFieldName[ifld] = FIELD_NAME_FLOW_REGION;
			arrayType[ifld] = 'N'; arrayLength[ifld] = FIELD_LENGTH_FLOW_REGION; arrayDigit[ifld] = 0;
		ifld++;
		arrayFieldName[ifld] = "D面積";
			arrayType[ifld] = 'N'; arrayLength[ifld] = 10; arrayDigit[ifld] = 0;
		// Type 5, the polygon type, as for the cell shapefile.
		SHPData shpDataAll = new SHPData(5, saveShpFileAll.getName(), saveShpFileAll.getAbsolutePath(), arrayFieldName, arrayType, arrayLength, arrayDigit, arrayZoneBegin, arrayZoneStartZ, landReport);
		shpDataAll.setEditable();
		return shpDataAll;
	}
	
	// 3x3格子のソーベル演算による斜面勾配・方位，11x11格子のメキシカンハット，固有値比を求める
	private boolean calcSlope2Features(int c, int r, double x, double y, double z, double sheetGridSize, RectGridXY rectGridXY, BufferedImage imageSlope2, BufferedImage imageDirection2, BufferedImage imageMeki2, BufferedImage imageEigen2, PrintStream printStreamSlope2, PrintStream printStreamDirection2, PrintStream printStreamMeki2, PrintStream printStreamEigen2, double[] arrayGround2) {
		// Computes up to three independent groups, each only when its image, CSV or combined field
		// is requested: Sobel slope and direction, an 11x11 Mexican-hat sum, and a log eigenvalue
		// ratio from RectGridXY's 3x3 tensor. Only a missing elevation in the Sobel window makes
		// it fail; the Mexican-hat sum skips missing cells and the ratio stays -1 when
		// unavailable.
		LandReport landReport = appMediator.getLandReport();
		// 0 [degree] 斜面勾配
		// 1 [degree] 斜面方位
		// 2 メキシカンハット
		// 3 固有値比
		double slopeDegrees = UNDEF_RADIAN;
		double directionDegrees = UNDEF_RADIAN;
		if ((imageSlope2 != null || printStreamSlope2 != null || demLemToFeature0Dialog.isSaveField22()) ||
			(imageDirection2 != null || printStreamDirection2 != null || demLemToFeature0Dialog.isSaveField23())) {
			final int[] arrayX = new int[9];
			arrayX[0] = -1; arrayX[2] = +1; arrayX[3] = -1; arrayX[5] = +1; arrayX[6] = -1; arrayX[8] = +1;
			final int[] arrayY = new int[9];
			arrayY[0] = +1; arrayY[1] = +1; arrayY[2] = +1; arrayY[6] = -1; arrayY[7] = -1; arrayY[8] = -1;
			final double[] variance = new double[arrayX.length];
			for (int i = 0; i < arrayX.length; i++) {
				point3dTmp.x = x + sheetGridSize * arrayX[i];
				point3dTmp.y = y + sheetGridSize * arrayY[i];
				boolean getAltitude = rectGridXY.getAltitude(point3dTmp, false, null);
				if (! getAltitude) {
					return false;
				}
				variance[i] = point3dTmp.z;
			}
			
			double xStep = sheetGridSize;
			double yStep = sheetGridSize;
			// The first digit is the row from north (0) to south (2) and the second the column
			// from west (0) to east (2), so x1y1 is the centre and x0y2 the north-east neighbour.
			double x0y0 = variance[0];
			double x0y1 = variance[1];
			double x0y2 = variance[2];
			double x1y0 = variance[3];
			double x1y1 = variance[4]; // centre of 3x3
			double x1y2 = variance[5];
			double x2y0 = variance[6];
			double x2y1 = variance[7];
			double x2y2 = variance[8];
			// gradX is the weighted west column minus the east column over 8 cells, the negative
			// of the eastward slope; gradY is the north row minus the south row. Example: a plane
			// rising 1 m per metre eastward gives gradX = (-4 - 4) / 8 = -1 and a slope of 45
			// degrees.
			double gradX = ( x0y0 + 2.0 * x1y0 + x2y0 - ( x0y2 + 2.0 * x1y2 + x2y2 ) ) / ( 8.0 * xStep );
			double gradY = ( x0y0 + 2.0 * x0y1 + x0y2 - ( x2y0 + 2.0 * x2y1 + x2y2 ) ) / ( 8.0 * yStep );
			
			slopeDegrees = Math.toDegrees( Math.atan( Math.sqrt( gradX * gradX + gradY * gradY ) ) );
			arrayGround2[0] = slopeDegrees;
			// Direction of descent counter-clockwise from east: atan2 of (south row minus north
			// row) / 8 against minus (east column minus west column) / 8. For the eastward-rising
			// plane this is atan2(0, -1) = 180 degrees, west; a plane rising northward gives -90,
			// wrapped to 270, south.
			directionDegrees = Math.toDegrees( Math.atan2( ( x2y0 + 2.0 * x2y1 + x2y2 - ( x0y0 + 2.0 * x0y1 + x0y2 ) ) / 8.0, - ( ( x0y2 + 2.0 * x1y2 + x2y2 - ( x0y0 + 2.0 * x1y0 + x2y0 ) ) / 8.0 ) ) );
			if (directionDegrees >= 360.0) {
				directionDegrees =  directionDegrees - 360.0;
			}
			if (directionDegrees < 0.0) {
				directionDegrees = directionDegrees + 360.0;
			}
			// A perfectly flat window has no direction, so -1 is stored and the direction CSV row
			// is skipped.
			if (slopeDegrees != 0.0) {
				arrayGround2[1] = directionDegrees;
			}
			else {
				directionDegrees = UNDEF_RADIAN;
				arrayGround2[1] = UNDEF_RADIAN;
			}
		}
		double meki = -1.0;
		if (imageMeki2 != null || printStreamMeki2 != null || demLemToFeature0Dialog.isSaveField24()) {
			double p  = sheetGridSize;
			double s  = 0.0d;
			// 11x11 window, five cells each side, with dq and dr as offsets in cells. Each
			// elevation is weighted by (2 - d^2) exp(-d^2 / 2): 2 at the centre, about 0.61 at
			// distance 1, 0 at sqrt(2) and about -0.27 at distance 2. Cells without elevation add
			// nothing.
			for (int ctmp = -5; ctmp <= 5; ctmp++) {
				for (int rtmp = -5; rtmp <= 5; rtmp++ ) {
					point3dTmp.x = x + sheetGridSize * ctmp;
					point3dTmp.y = y + sheetGridSize * rtmp;
					boolean getAltitude = rectGridXY.getAltitude(point3dTmp, false, null);
					if (! getAltitude) {
						continue;
					}
					double dq = (point3dTmp.x - x) / p;
					double dr = (point3dTmp.y - y) / p;
					double r1 = dq * dq;
					double r2 = dr * dr;
					double weight = (2.0d - r1 - r2) * Math.exp(-(r1 + r2) / 2.0d);
					s += point3dTmp.z * weight;
				}
			}
			// The weighted sum is divided by the grid spacing.
			meki = s / p;
			arrayGround2[2] = meki;
		}
		double eigen = -1.0;
		if (imageEigen2 != null || printStreamEigen2 != null || demLemToFeature0Dialog.isSaveField25()) {
			// 3x3テンソルの固有値の比
			arrayGround2[3] = -1;
			// getTensor33 can return null, which leaves the ratio at -1.
			double[][] w32 = rectGridXY.getTensor33(x, y);
			if (w32 != null) {
				double[] array30 = new double[3];
				double[][] array31 = new double[3][];
				for (int irl = 0; irl < 3; irl++) {
					array31[irl] = new double[3];
				}
				Eigenvalue.eValVec(w32, 3, array30, array31);
				// Sorted ascending, so index 2 holds the largest eigenvalue and index 1 the middle
				// one.
				Arrays.sort(array30);
				// Log of largest over middle; the two divisions by 9.0 cancel. Example: 90 and 9
				// give ln 10 = 2.30.
				eigen = Math.log(array30[2] / 9.0 / (array30[1] / 9.0));
				// An infinite log, from a zero middle eigenvalue, leaves -1 in the combined
				// outputs.
				if (eigen != Double.POSITIVE_INFINITY) {
					arrayGround2[3] = eigen;
				}
			}
		}
		
		if (printStreamSlope2 != null) {
			String stringLemZ = Fmt.fmt(slopeDegrees, 3);
			printStreamSlope2.println(y + "," + x + "," + z + "," + stringLemZ);
		}
		if (printStreamDirection2 != null) {
			if (directionDegrees >= 0) {
				String stringLemZ = Fmt.fmt(directionDegrees, 3);
				printStreamDirection2.println(y + "," + x + "," + z + "," + stringLemZ);
			}
		}
		if (printStreamMeki2 != null) {
			String stringLemZ = Fmt.fmt( meki, 3 );
			printStreamMeki2.println(y + "," + x + "," + z + "," + stringLemZ);
		}
		if (printStreamEigen2 != null) {
			// Only non-negative ratios are written, so the -1 marker never reaches this CSV or the
			// eigen image.
			if (eigen >= 0) {
				String stringLemZ = Fmt.fmt(eigen,3);
				printStreamEigen2.println(y + "," + x + "," + z + "," + stringLemZ);
			}
		}
		if (imageSlope2 != null) {
			if (c >= 0 && c < imageSlope2.getWidth() && r >= 0 && r < imageSlope2.getHeight()) {
				int newIntNumber = (int)( slopeDegrees * 2);
				if (newIntNumber < 0) {
					newIntNumber = 0;
				}
				if (newIntNumber > 255) {
					newIntNumber = 255;
				}
				imageSlope2.setRGB(c, r, ColorUtil.calcRGB(newIntNumber, newIntNumber, newIntNumber)); // RGB
			}
			else {
				Chk.wrt("DEMLemToFeature0Action::processSlope22 pixelX=" + c + " pixelY=" + r);
			}
		}
		if (imageDirection2 != null) {
			if (c >= 0 && c < imageDirection2.getWidth() && r >= 0 && r < imageDirection2.getHeight()) {
				imageDirection2.setRGB(c, r, ColorUtil.hsv2rgbInt( directionDegrees ) ); // RGB
			}
			else {
				Chk.wrt("DEMLemToFeature0Action::processSlope23 pixelX=" + c + " pixelY=" + r);
			}
		}
		if (imageMeki2 != null) {
			if (c >= 0 && c < imageMeki2.getWidth() && r >= 0 && r < imageMeki2.getHeight()) {
				// Gray is (meki + 5) * 25.6 clamped to 0..255: 0 gives 128, -5 gives 0, and +5 or
				// more gives 255.
				int newIntNumber = (int)( (meki + 5.0) * 256.0 / 10.0);
				if (newIntNumber < 0) {
					newIntNumber = 0;
				}
				if (newIntNumber > 255) {
					newIntNumber = 255;
				}
				imageMeki2.setRGB(c, r, ColorUtil.calcRGB(newIntNumber, newIntNumber, newIntNumber));
			}
			else {
				Chk.wrt("DEMLemToFeature0Action::processSlope24 pixelX=" + c + " pixelY=" + r);
			}
		}
		if (imageEigen2 != null) {
			if (eigen >= 0) {
				if (c >= 0 && c < imageEigen2.getWidth() && r >= 0 && r < imageEigen2.getHeight()) {
					// Gray is 25.6 per unit of log ratio, e.g. 2.30 gives 58; a log ratio of 10 or
					// more saturates.
					int newIntNumber = (int)( (eigen) * 25.6);
					if (newIntNumber < 0) {
						newIntNumber = 0;
					}
					if (newIntNumber > 255) {
						newIntNumber = 255;
					}
					imageEigen2.setRGB(c, r, ColorUtil.calcRGB(newIntNumber, newIntNumber, newIntNumber));
				}
				else {
					Chk.wrt("DEMLemToFeature0Action::processSlope25 pixelX=" + c + " pixelY=" + r);
				}
			}
		}
		
		// Returns true even when some groups kept their -1 markers.
		return true;
	}
}
