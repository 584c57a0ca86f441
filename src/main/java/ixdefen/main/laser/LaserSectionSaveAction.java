package ixdefen.main.laser;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFLine;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.CutBankUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.main.dxf.DXFReadAction;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.SortDouble;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/**
 * One instance serves every run of the menu command. The per-run fields below (layer name arrays,
 * serial counters, arrayListSection) are rebuilt during process4 and read by the save methods
 * afterwards, so they describe only the most recent run.
 */
public class LaserSectionSaveAction extends MeasurableAction implements PolylineProcessable {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the menu label, the dialog title, the progress monitor title, the prefix of report
	 * and status messages, and the label handed over with the checked CheckInfo.
	 */
	private static final String MENU_NAME = "縦横断線取得";
	
	/**
	 * Built on the first actionPerformed and kept for later runs. Besides collecting options, it
	 * is read throughout the worker thread: folders, names, scale, type, pitch, width, spacing,
	 * file paths and the start-station option all come from it.
	 */
	private LaserSectionSaveDialog laserSectionSaveDialog;
	private AppMediator appMediator;
	
	/**
	 * Serial numbers for the sheet outlines added to the checked CheckInfo. process4 sets it to
	 * zero and process5 pre-increments it, so the first sheet that overlaps the area gets 1.
	 */
	private int consecutiveChecked;
	/**
	 * Number of data set slots. It sizes the name, folder and tile arrays and must match the
	 * fifteen numbered fields 0 to 14 of DataSetLayer and the switch statements over them, so
	 * changing it means changing all of those together.
	 */
	private static final int OPEN_FOLDER_SIZE = 15;
	
	/**
	 * process4 searches the input DXF file name for this string. When the string is absent the
	 * karyu flag is true and station labels count up from the start station; otherwise they are
	 * written as -1, -2 and so on.
	 */
	private static final String KARYU = "下流";
	
	/**
	 * Selects how stations are placed. TYPE_1 puts them at a fixed pitch along each centre line
	 * with straight perpendicular cross lines. TYPE_2 puts them where reference lines drawn in the
	 * same DXF cross the centre line, and uses those lines as the cross lines.
	 */
	private static final int TYPE_1 = 1;
	private static final int TYPE_2 = 2;
	
	/**
	 * Text heights in drawing units. TEXT_HEIGHT_CROSS is used for station labels in the plan
	 * drawing and under each cross-section; TEXT_HEIGHT_VERT for station numbers and elevation
	 * text in the longitudinal drawings.
	 */
	private static final double TEXT_HEIGHT_CROSS = 5.0;
	private static final double TEXT_HEIGHT_VERT = 1.0;
	private static final double TEXT_HEIGHT_PLANE = 5.0;
	
	/**
	 * LAYER_ALTI_1 holds the elevation text of slot 1 in the longitudinal drawings. The
	 * section-position layer holds the lines that join each station's lowest sampled elevation to
	 * the lowest elevation of all drawn profiles.
	 */
	private static final String LAYER_ALTI_1 = "ALTI_1";
	private static final String LAYER_NAME_SECTION_POSITION = "断面取得位置";
	
	
	/** 縦断図の表示色 0 */
	private static final int COLOR_VERT_0 = 1;
	/** 縦断図の表示色 1 */
	private static final int COLOR_VERT_1 = 3;
	/** 縦断図の表示色 2 */
	private static final int COLOR_VERT_2 = 5;
	
	/** 縦断図の表示色 3 */
	private static final int COLOR_VERT_3 = 1;
	/** 縦断図の表示色 4 */
	private static final int COLOR_VERT_4 = 3;
	/** 縦断図の表示色 5 */
	private static final int COLOR_VERT_5 = 5;
	
	/** 縦断図の表示色 6 */
	private static final int COLOR_VERT_6 = 1;
	/** 縦断図の表示色 7 */
	private static final int COLOR_VERT_7 = 3;
	/** 縦断図の表示色 8 */
	private static final int COLOR_VERT_8 = 5;
	
	/** 縦断図の表示色 9 */
	private static final int COLOR_VERT_9 = 1;
	/** 縦断図の表示色 10 */
	private static final int COLOR_VERT_10 = 3;
	/** 縦断図の表示色 11 */
	private static final int COLOR_VERT_11 = 5;
	
	/** 縦断図の表示色 12 */
	private static final int COLOR_VERT_12 = 1;
	/** 縦断図の表示色 13 */
	private static final int COLOR_VERT_13 = 3;
	/** 縦断図の表示色 14 */
	private static final int COLOR_VERT_14 = 5;

	/** 横断図の表示色 0 */
	private static final int COLOR_CROSS_0 = 6;
	/** 横断図の表示色 1 */
	private static final int COLOR_CROSS_1 = 2;
	/** 横断図の表示色 2 */
	private static final int COLOR_CROSS_2 = 4;
	
	/** 横断図の表示色 3 */
	private static final int COLOR_CROSS_3 = 6;
	/** 横断図の表示色 4 */
	private static final int COLOR_CROSS_4 = 2;
	/** 横断図の表示色 5 */
	private static final int COLOR_CROSS_5 = 4;

	/** 横断図の表示色 6 */
	private static final int COLOR_CROSS_6 = 6;
	/** 横断図の表示色 7 */
	private static final int COLOR_CROSS_7 = 2;
	/** 横断図の表示色 8 */
	private static final int COLOR_CROSS_8 = 4;

	/** 横断図の表示色 9 */
	private static final int COLOR_CROSS_9 = 6;
	/** 横断図の表示色 10 */
	private static final int COLOR_CROSS_10 = 2;
	/** 横断図の表示色 11 */
	private static final int COLOR_CROSS_11 = 4;

	/** 横断図の表示色 12 */
	private static final int COLOR_CROSS_12 = 6;
	/** 横断図の表示色 13 */
	private static final int COLOR_CROSS_13 = 2;
	/** 横断図の表示色 14 */
	private static final int COLOR_CROSS_14 = 4;

	/** 標高値文字の表示色 */
	private static final int COLOR_ALTI_1 = 3;

	/** 測点位置の表示色 */
	private static final int COLOR_SECTION_POSITION = 9;
	
	/** 侵食の表示色 */
	private static final int COLOR_DIFF_DOWN = 4;
	/** 堆積の表示色 */
	private static final int COLOR_DIFF_UP = 6;
	/** 差分ポリゴンの表示色 */
	private static final int COLOR_DIFF_POLYGON = 5;
	
	/**
	 * Layers of each difference DXF. EROSION receives the station lines where the new elevation is
	 * lower, DEPOSITION those where it is higher. POLYGON is the prefix of the per-station layers
	 * POLYGON_<No>, which hold the cut bank polygons returned by CutBankUtil.
	 */
	private static final String LAYER_NAME_DIFF_DOWN = "EROSION";
	private static final String LAYER_NAME_DIFF_UP = "DEPOSITION";
	private static final String LAYER_NAME_DIFF_POLYGON = "POLYGON";
	
	/**
	 * Marker in a centre-line layer name. A name that contains it at a position after the first
	 * character has its line reversed and is cut at the marker, so "RiverA_REVERSE" becomes layer
	 * "RiverA" with its vertex order flipped.
	 */
	private static final String POST_REVERSE = "_REVERSE";
	
	/** 数値の小数点以下の桁数 */
	private static final int DECIMAL_PLACE = 3;

	/**
	 * Attribute looked up in the optional shapefile. saveDxfEach uses the file only when it
	 * declares this field, and getAreaFromShape copies its value into the SAREA column.
	 */
	private static final String FIELD_NAME_SAREA = "SAREA";
	
	/**
	 * Layer names per slot, rebuilt from the dialog at the start of process4. Slot 3 with no name
	 * gives "VERTICAL_3" and "CROSS_3"; slot 3 named "A" gives "VERTICAL_A" and "CROSS_A".
	 */
	private String[] layerVertical = new String[OPEN_FOLDER_SIZE];
	private String[] layerCross = new String[OPEN_FOLDER_SIZE];
	/**
	 * layerDiff[n] names the comparison of slot n with slot n+1 in the difference file names. Only
	 * indices 0 to 13 are filled, because no pair starts at slot 14.
	 */
	private String[] layerDiff = new String[OPEN_FOLDER_SIZE];
	
	/**
	 * Destination list of addPolyline. process5 points it at the list that should receive the next
	 * processTo3DMulti output, and process3 sets it to null after the run so that any late
	 * callback is dropped.
	 */
	private ArrayList arrayListSection;
	/**
	 * Serial numbers of the profile polylines that checkSection1 adds to the confirm CheckInfo;
	 * reset in process4 before the sheet loop.
	 */
	private int consecutiveConfirm;

	/**
	 * メニュー名称を設定して、親クラスへ送る。
	 */
	public LaserSectionSaveAction(AppMediator appMediator) {
		// The menu label is the name followed by "...". The mediator is kept for reports, dialogs,
		// the status bar and the frame.
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}
	
	/**
	 * メインダイアログを表示する。
	 */
	public void actionPerformed(ActionEvent ae) {
		super.measureInitialize();

		appMediator.popReportPanel();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred on the frame only once. Later runs call
		// initialize again but keep the same window and its position.
		if (laserSectionSaveDialog == null) {
			laserSectionSaveDialog = new LaserSectionSaveDialog(MENU_NAME, appMediator);
			laserSectionSaveDialog.initialize();
			laserSectionSaveDialog.pack();
			laserSectionSaveDialog.setLocationToCenter(landFrame);
		}
		else {
			laserSectionSaveDialog.initialize();
		}
		// isOK is read as soon as show returns, so this depends on show not returning until the
		// user closes the dialog. When the dialog was not confirmed, nothing is processed.
		laserSectionSaveDialog.show();
		if (!laserSectionSaveDialog.isOK()) {
			return;
		}

		process1();
	}

	/**
	 * Moves the work to a new thread so actionPerformed hands control back to the event thread at
	 * once. Nothing joins the thread; the end of the run shows only through the report, the status
	 * bar and measureProcessDone.
	 */
	private void process1() {
		Runnable runnable = new Runnable() {
			public void run() {
				process2();
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Wraps process3 with the run's bookkeeping: a memory and timing report, start and end
	 * messages, and a wait cursor whose previous value is restored in finally.
	 */
	private void process2() {
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));
		landReport.report(Reportable.REPORT, MENU_NAME + "...");
		LandStatusBar landStatusBar = appMediator.getLandStatusBar();
		landStatusBar.message(MENU_NAME + "開始...");
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			// Spawned before process3, so the monitor exists while process4 updates the inherited
			// progress fields and checks measureCanceled.
			new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
			process3();
		}
		catch (OutOfMemoryError oome) {
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		}
		catch (Exception ee) {
			// Any other exception is only printed. finally still closes the run, so no dialog
			// appears for it.
			ee.printStackTrace();
		}
		finally {
			landFrame.setCursor(cursor);
			performance.report(landReport);
			landReport.report(Reportable.REPORT, MENU_NAME + "終了");
			landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
			landStatusBar.message(MENU_NAME + "終了");
			appMediator.showReportLastRow(); 
			// Set on every way out of the try block, including early returns inside process4, a
			// cancel and exceptions.
			measureProcessDone = true;
		}
	}

	/**
	 * Creates the two result collectors, fills them in process4 and hands both to the mediator.
	 * The mediator receives them even when process4 returned early after a warning; they then hold
	 * whatever had been added up to that point.
	 */
	private void process3() {
		appMediator.getLandReport();
		CheckInfo checkInfoChecked = new CheckInfo(1000);
		CheckInfo checkInfoConfirm = new CheckInfo(10000);
		process4(checkInfoChecked, checkInfoConfirm);
		// Dropping the reference makes addPolyline ignore any later callback and releases the last
		// list the field pointed to.
		arrayListSection = null;
		appMediator.setCheckInfoChecked(checkInfoChecked, MENU_NAME);
		appMediator.setCheckInfoConfirm(checkInfoConfirm);
		appMediator.popCoordListPanelChecked();
	}

	/**
	 * Runs the whole calculation: builds layer names, checks folders, reads the options and the
	 * centre-line DXF, builds station geometry, loops over the map sheets through process5, then
	 * registers and saves the results. Every validation failure shows a warning and returns before
	 * any output file is written.
	 */
	private void process4(CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm) {
		LandReport landReport = appMediator.getLandReport();
		
		// A slot with a dialog name uses that name after the prefix; otherwise it uses its index.
		// Slot 0 unnamed gives "VERTICAL_0" and "CROSS_0"; slot 0 named "A" gives "VERTICAL_A" and
		// "CROSS_A".
		for (int ii = 0; ii < layerVertical.length; ii++) {
			layerVertical[ii] = "VERTICAL_" + ii;
			layerCross[ii] = "CROSS_" + ii;
			String nameString = laserSectionSaveDialog.getName(ii);
			if (nameString != null && nameString.length() > 0) {
				layerVertical[ii] = "VERTICAL_" + nameString;
				layerCross[ii] = "CROSS_" + nameString;
			}
		}
		int iii = 0;
		// iii always equals ii - 1, so each pass names the pair of neighbouring slots, and unnamed
		// sides use one-based numbers. For slots 0 and 1: names "A" and "B" give "A_B", only "A"
		// gives "A_2", only "B" gives "1_B", and neither gives "1_2".
		for (int ii = 1; ii < layerVertical.length; ii++) {
			String nameString0 = laserSectionSaveDialog.getName(iii);
			String nameString1 = laserSectionSaveDialog.getName(ii);
			if (nameString0 != null && nameString0.length() > 0
			&&	nameString1 != null && nameString1.length() > 0) {
				layerDiff[iii] = nameString0 + "_" + nameString1;
			}
			else if (nameString0 != null && nameString0.length() > 0) {
				layerDiff[iii] = nameString0 + "_" + (ii + 1);
			}
			else if (nameString1 != null && nameString1.length() > 0) {
				layerDiff[iii] =  (iii + 1) + "_" + nameString1;
			}
			else {
				layerDiff[iii] =  (iii + 1) + "_" + (ii + 1);
			}
			iii++;
		}
		// A slot with an empty folder name stays null and is skipped for every sheet. A named
		// folder that does not exist, is not a directory or lists no files stops the run with a
		// warning before the DXF is read.
		File[][] fileFolder = new File[OPEN_FOLDER_SIZE][];
		for (int ii = 0; ii < fileFolder.length; ii++) {
			String folderName = laserSectionSaveDialog.getFolder(ii);
			if (folderName != null && folderName.length() > 0) {
				File folder = new File(folderName);
				if (!folder.exists()) {
					appMediator.showWarningDialog("フォルダ[" + folderName + "]がありません");
					return;
				}
				if (!folder.isDirectory()) {
					appMediator.showWarningDialog("フォルダ[" + folderName + "]はフォルダではありません");
					return;
				}
				// File.listFiles returns null when the directory cannot be read, and that case is
				// treated like an empty folder.
				fileFolder[ii] = folder.listFiles();
				if (fileFolder[ii] == null || fileFolder[ii].length == 0) {
					appMediator.showWarningDialog("フォルダ[" + folderName + "]にファイルがありません");
					return;
				}
			}
		}
		// Scale of the sheet grid handed to SheetUtil.calcSheetRect. Only the 2500 four option
		// sets reverse. When no option is selected the case is logged and 2500 is kept without
		// reverse.
		boolean reverse = false;
		int mapLevel = 2500;
		if (laserSectionSaveDialog.isScale500()) {
			mapLevel = 500;
		}
		else if (laserSectionSaveDialog.isScale1000()) {
			mapLevel = 1000;
		}
		else if (laserSectionSaveDialog.isScale2500Four()) {
			mapLevel = 2500;
			reverse = true;
		}
		else if (laserSectionSaveDialog.isScale2500Whole()) {
			mapLevel = 2500;
		}
		else {
			ErrorLog.println("LaserSectionSaveAction::process4 unknown map level");
		}
		// Any dialog state other than type 1 is treated as type 2.
		int type = TYPE_1;
		if (laserSectionSaveDialog.isType1()) {
			type = TYPE_1;
		}
		else {
			type = TYPE_2;
		}
		// Only type 1 reads the pitch. For type 2 the value stays 0.0, because stations come from
		// reference lines.
		double distanceCross = 0.0;
		if (type == TYPE_1) {
			distanceCross = laserSectionSaveDialog.getCrossPitch();
		}
		// Used by both types. Type 1 draws its cross lines this far to each side, and both types
		// use it to pad the search area and to space the cross-section drawings.
		double lengthCross = laserSectionSaveDialog.getCrossWidth();
		File dxfOpenFile = new File(laserSectionSaveDialog.getDxfOpen());
		if (!dxfOpenFile.exists()) {
			appMediator.showWarningDialog(dxfOpenFile.getAbsolutePath() + "がありません");
			return;
		}
		int color = -9;
		// The centre-line and reference-line DXF is read with fixed options of
		// DXFReadAction.process4, with the menu name as label. A null result is treated as a read
		// failure.
		DXFData dxfData = DXFReadAction.process4(
				dxfOpenFile,
				true,
				5.0,
				false,
				false,
				false,
				null,
				color,
				true,
				true,
				0.0,
				true,
				false,
				true,
				true,
				"縦横断線取得",
				appMediator);
		if (dxfData == null) {
			appMediator.showWarningDialog(dxfOpenFile.getAbsolutePath() + "のリードに失敗しました");
			return;
		}
		// Both builders show their own warning before returning null, so only a log line is added
		// here.
		DataSetLayer[] dataSetLayer = null;
		if (type == TYPE_1) {
			dataSetLayer = createDataSetLayer1(dxfData, type, lengthCross, distanceCross);
		}
		else {
			dataSetLayer = createDataSetLayer2(dxfData, checkInfoChecked);
		}
		if (dataSetLayer == null) {
			Chk.wrt("LaserSectionSaveAction::process4 null dataSetLayer for typeType=" + type);
			return;
		}
		// The union of all centre lines is grown by lengthCross on each side so that the cross
		// lines fall inside it. Centre lines spanning x 100 to 300 with lengthCross 50 give x 50
		// to 350.
		Rect2d rect2dibZ = new Rect2d();
		for (int ii = 0; ii < dataSetLayer.length; ii++) {
			rect2dibZ.expand(dataSetLayer[ii].polyline2dC);
		}
		Rect2d rect2dAll = new Rect2d(
				rect2dibZ.minX - lengthCross,
				rect2dibZ.minY - lengthCross,
				rect2dibZ.maxX + lengthCross,
				rect2dibZ.maxY + lengthCross);
		// The padded area is stored as a closed five-point ring (first point repeated) at
		// elevation -999.0 and registered under the label "全体の範囲".
		Polyline3d polyline3d = new Polyline3d(5);
		polyline3d.add(rect2dAll.minX, rect2dAll.minY, -999.0);
		polyline3d.add(rect2dAll.maxX, rect2dAll.minY, -999.0);
		polyline3d.add(rect2dAll.maxX, rect2dAll.maxY, -999.0);
		polyline3d.add(rect2dAll.minX, rect2dAll.maxY, -999.0);
		polyline3d.add(rect2dAll.minX, rect2dAll.minY, -999.0);
		checkInfoChecked.addInfo("全体の範囲", polyline3d, new Point3d(rect2dAll.minX, rect2dAll.minY, -999.0), polyline3d);
		ArrayList nameList = new ArrayList(10);
		ArrayList rect2dList = new ArrayList(10);
		// SheetUtil.calcSheetRect fills nameList and rect2dList in parallel with the map sheets
		// that cover the padded area; entry jj of one belongs to entry jj of the other. Finding no
		// sheet ends the run.
		int nameCount = SheetUtil.calcSheetRect(
							0,
							mapLevel,
							reverse,
							false,
							rect2dAll.minX,
							rect2dAll.minY,
							rect2dAll.maxX,
							rect2dAll.maxY,
							nameList,
							rect2dList,
							landReport);
		if (nameCount == 0) {
			ErrorLog.println("LaserSectionSaveAction::process4 fail nameList " + rect2dAll);
			return;
		}
		// Serials restart for each run, so the checked and confirm entries number from 1.
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		Object[] nameArray = nameList.toArray();
		// Progress fields inherited from MeasurableAction: the total number of sheets, the current
		// sheet index, and a text such as "ab12 3/12".
		measureCountAll = nameArray.length;
		for (int jj = 0; jj < nameArray.length; jj++) {
			measureCountCurrent = jj;
			measureString0 = nameArray[jj] + " " + (jj + 1) + "/" + nameArray.length;
			// For each slot, the first file in the folder listing that has the .txt extension (per
			// StringUtil.isSameExtension) and whose body ends with the sheet name, ignoring case,
			// is used. For sheet "ab12", a file "tin_AB12.txt" matches. Slots without a match stay
			// null for this sheet.
			int lengthName = ((String) nameArray[jj]).length();
			File[] fileArray = new File[fileFolder.length];
			for (int ii = 0; ii < fileFolder.length; ii++) {
				if (fileFolder[ii] != null) {
					for (int kk = 0; kk < fileFolder[ii].length; kk++) {
						if (fileFolder[ii][kk].isFile()) {
							String fileName = fileFolder[ii][kk].getName();
							// File.listFiles gives no guaranteed order, so when several files in
							// one folder end with the same sheet name, which one is used is not
							// fixed.
							if (StringUtil.isSameExtension(fileName, ".txt")) {
								String body = StringUtil.getBodyName(fileName);
								int lengthBody = body.length();
								if (lengthBody >= lengthName) {
									String bodyPost = body.substring(lengthBody - lengthName, lengthBody);
									if (bodyPost.compareToIgnoreCase((String) nameArray[jj]) == 0) {
										fileArray[ii] = fileFolder[ii][kk];
										break;
									}
								}
							}
						}
					}
				}
			}
			// Every sheet adds to the same DataSetLayer objects, so results accumulate across
			// sheets.
			process5(
					dataSetLayer,
					fileArray,
					rect2dAll,
					(Rect2d) rect2dList.get(jj),
					(String) nameArray[jj],
					checkInfoChecked);

			// A cancel after any sheet returns before checkSection0 and the save methods, so no
			// output file is written.
			if (measureCanceled) {
				return;
			}
		}
		// The profiles are complete only after every sheet is done, which is why registration and
		// saving follow the loop.
		checkSection0(dataSetLayer, checkInfoConfirm);
		// karyu is true when the DXF file name does not contain KARYU.
		boolean karyu = dxfData.getFileName().indexOf(KARYU) == -1;
		saveDxfWhole0(dataSetLayer, karyu);
		saveDxfEach(dataSetLayer, lengthCross, distanceCross, karyu);
	}
	
	/**
	 * Handles one map sheet: reads the tile of each slot whose file matched, records the sheet
	 * outline, samples station elevations and drapes the centre and cross lines onto each tile. A
	 * sheet that does not overlap the padded area is skipped without reading anything.
	 */
	private void process5(
			DataSetLayer[] dataSetLayerArray,
			File[] tinFileArray,
			Rect2d rect2dAll,
			Rect2d rect2dSheet,
			String sheetName,
			CheckInfo checkInfoChecked) {
		Chk.wrt("LaserSectionSaveAction::process5 start sheetName = " + sheetName);
		Rect2d rect2dInt = rect2dAll.getIntersection(rect2dSheet);
		if (rect2dInt == null) {
			Chk.wrt("LaserSectionSaveAction::process5 null rect2dInt " + sheetName);
			return;
		}
		// Tiles are read again for every sheet, and this array holds only those of the current
		// sheet. A slot stays null when no file matched or readTinTxt failed.
		TriPointTile[] tinTile = new TriPointTile[tinFileArray.length];
		for (int ii = 0; ii < tinFileArray.length; ii++) {
			if (tinFileArray[ii] != null) {
				measureString1 = "read " +  tinFileArray[ii].getAbsolutePath() + " ・・・ ";
				tinTile[ii] = readTinTxt(tinFileArray[ii]);
			}
		}
		Polyline3d polyline3d = new Polyline3d(5);
		polyline3d.add(rect2dInt.minX, rect2dInt.minY, -999.0);
		polyline3d.add(rect2dInt.maxX, rect2dInt.minY, -999.0);
		polyline3d.add(rect2dInt.maxX, rect2dInt.maxY, -999.0);
		polyline3d.add(rect2dInt.minX, rect2dInt.maxY, -999.0);
		polyline3d.add(rect2dInt.minX, rect2dInt.minY, -999.0);
		Point3d point3d = new Point3d(rect2dInt.minX, rect2dInt.minY, -999.0);
		// The outline of the overlap between sheet and area is numbered with the next serial and
		// placed at its lower-left corner at elevation -999.0.
		checkInfoChecked.addInfo(++consecutiveChecked, sheetName, polyline3d, point3d, polyline3d);
		// One reusable query point per slot. x and y are copied from the station, and
		// getElevationOnTin writes z when it succeeds.
		Point3d[] point3dArray = new Point3d[tinTile.length];
		for (int ii = 0; ii < point3dArray.length; ii++) {
			point3dArray[ii] = new Point3d();
		}
		boolean[] elevation = new boolean[point3dArray.length];
		for (int ii = 0; ii < dataSetLayerArray.length; ii++) {
			// Every station of every centre line is tried against every tile of this sheet,
			// including stations far from the sheet.
			for (int jj = 0; jj < dataSetLayerArray[ii].point3dC.length; jj++) {
				point3dArray[0].x = dataSetLayerArray[ii].point3dC[jj].x;
				point3dArray[0].y = dataSetLayerArray[ii].point3dC[jj].y;
				for (int kk = 1; kk < point3dArray.length; kk++) {
					point3dArray[kk].x = point3dArray[0].x;
					point3dArray[kk].y = point3dArray[0].y;
				}
				// The elevation from slot kk goes into altitude kk of the station. A slot whose
				// tile gives no answer keeps the value already stored, so a result from an earlier
				// sheet survives.
				for (int kk = 0; kk < point3dArray.length; kk++) {
					elevation[kk] = false;
					if (tinTile[kk] != null) {
						elevation[kk] = tinTile[kk].getElevationOnTin(point3dArray[kk]);
					}
					if (elevation[kk]) {
						switch (kk) {
						case 0:
							dataSetLayerArray[ii].altitude0[jj] = point3dArray[kk].z;
							break;
						case 1:
							dataSetLayerArray[ii].altitude1[jj] = point3dArray[kk].z;
							break;
						case 2:
							dataSetLayerArray[ii].altitude2[jj] = point3dArray[kk].z;
							break;
						case 3:
							dataSetLayerArray[ii].altitude3[jj] = point3dArray[kk].z;
							break;
						case 4:
							dataSetLayerArray[ii].altitude4[jj] = point3dArray[kk].z;
							break;
						case 5:
							dataSetLayerArray[ii].altitude5[jj] = point3dArray[kk].z;
							break;
						case 6:
							dataSetLayerArray[ii].altitude6[jj] = point3dArray[kk].z;
							break;
						case 7:
							dataSetLayerArray[ii].altitude7[jj] = point3dArray[kk].z;
							break;
						case 8:
							dataSetLayerArray[ii].altitude8[jj] = point3dArray[kk].z;
							break;
						case 9:
							dataSetLayerArray[ii].altitude9[jj] = point3dArray[kk].z;
							break;
						case 10:
							dataSetLayerArray[ii].altitude10[jj] = point3dArray[kk].z;
							break;
						case 11:
							dataSetLayerArray[ii].altitude11[jj] = point3dArray[kk].z;
							break;
						case 12:
							dataSetLayerArray[ii].altitude12[jj] = point3dArray[kk].z;
							break;
						case 13:
							dataSetLayerArray[ii].altitude13[jj] = point3dArray[kk].z;
							break;
						case 14:
							dataSetLayerArray[ii].altitude14[jj] = point3dArray[kk].z;
							break;
						default:
							ErrorLog.println("LaserSectionSaveAction::process5 not support kk=" + kk);
							break;
						}
					}
				}
				// The station's own z becomes the lowest elevation found among the slots of this
				// sheet. Answers of 12.5 from slot 0 and 11.8 from slot 2 give 11.8.
				double altiTemp = Double.MAX_VALUE;
				for (int kk = 0; kk < point3dArray.length; kk++) {
					altiTemp = elevation[kk] && point3dArray[kk].z < altiTemp ? point3dArray[kk].z : altiTemp;
				}
				// Double.MAX_VALUE remains only when no tile answered; z then keeps the -999.0
				// marker or a value from an earlier sheet. When two sheets both answer for a
				// station, the later one wins.
				if (altiTemp < Double.MAX_VALUE) {
					dataSetLayerArray[ii].point3dC[jj].z = altiTemp;
				}
			}
		}
		// With this action as destination, each processTo3DMulti call below reports its draped
		// polylines through addPolyline.
		for (int ii = 0; ii < tinTile.length; ii++) {
			if (tinTile[ii] != null) {
				tinTile[ii].set3DPolylineDestination(this);
			}
		}
		for (int ii = 0; ii < tinTile.length; ii++) {
			if (tinTile[ii] != null) {
				// arrayListSection must be set to the target list before each processTo3DMulti
				// call, because addPolyline only knows the field. The order is: the centre list of
				// slot ii, then each left and each right cross list of station kk. Later sheets
				// append to the same lists, so a profile crossing several sheets is stored as
				// several pieces.
				for (int jj = 0; jj < dataSetLayerArray.length; jj++) {
					switch (ii) {
					case 0:
						arrayListSection = dataSetLayerArray[jj].arrayListC0;
						break;
					case 1:
						arrayListSection = dataSetLayerArray[jj].arrayListC1;
						break;
					case 2:
						arrayListSection = dataSetLayerArray[jj].arrayListC2;
						break;
					case 3:
						arrayListSection = dataSetLayerArray[jj].arrayListC3;
						break;
					case 4:
						arrayListSection = dataSetLayerArray[jj].arrayListC4;
						break;
					case 5:
						arrayListSection = dataSetLayerArray[jj].arrayListC5;
						break;
					case 6:
						arrayListSection = dataSetLayerArray[jj].arrayListC6;
						break;
					case 7:
						arrayListSection = dataSetLayerArray[jj].arrayListC7;
						break;
					case 8:
						arrayListSection = dataSetLayerArray[jj].arrayListC8;
						break;
					case 9:
						arrayListSection = dataSetLayerArray[jj].arrayListC9;
						break;
					case 10:
						arrayListSection = dataSetLayerArray[jj].arrayListC10;
						break;
					case 11:
						arrayListSection = dataSetLayerArray[jj].arrayListC11;
						break;
					case 12:
						arrayListSection = dataSetLayerArray[jj].arrayListC12;
						break;
					case 13:
						arrayListSection = dataSetLayerArray[jj].arrayListC13;
						break;
					case 14:
						arrayListSection = dataSetLayerArray[jj].arrayListC14;
						break;
					default:
						ErrorLog.println("LaserSectionSaveAction::process5 not support jj=" + jj);
						break;
					}

					// The whole centre line is handed to tile ii in plan coordinates; the draped
					// results go to the centre list chosen above.
					tinTile[ii].processTo3DMulti(
							dataSetLayerArray[jj].polyline2dC.size(),
							dataSetLayerArray[jj].polyline2dC.getX(),
							dataSetLayerArray[jj].polyline2dC.getY(),
							null);
					// Left cross lines are processed one per station, each into its own list, so
					// later steps can tell stations apart by index kk.
					for (int kk = 0; kk < dataSetLayerArray[jj].polyline2dL.length; kk++) {
						switch (ii) {
						case 0:
							arrayListSection = dataSetLayerArray[jj].arrayListL0 == null ? null : dataSetLayerArray[jj].arrayListL0[kk];
							break;
						case 1:
							arrayListSection = dataSetLayerArray[jj].arrayListL1 == null ? null : dataSetLayerArray[jj].arrayListL1[kk];
							break;
						case 2:
							arrayListSection = dataSetLayerArray[jj].arrayListL2 == null ? null : dataSetLayerArray[jj].arrayListL2[kk];
							break;
						case 3:
							arrayListSection = dataSetLayerArray[jj].arrayListL3 == null ? null : dataSetLayerArray[jj].arrayListL3[kk];
							break;
						case 4:
							arrayListSection = dataSetLayerArray[jj].arrayListL4 == null ? null : dataSetLayerArray[jj].arrayListL4[kk];
							break;
						case 5:
							arrayListSection = dataSetLayerArray[jj].arrayListL5 == null ? null : dataSetLayerArray[jj].arrayListL5[kk];
							break;
						case 6:
							arrayListSection = dataSetLayerArray[jj].arrayListL6 == null ? null : dataSetLayerArray[jj].arrayListL6[kk];
							break;
						case 7:
							arrayListSection = dataSetLayerArray[jj].arrayListL7 == null ? null : dataSetLayerArray[jj].arrayListL7[kk];
							break;
						case 8:
							arrayListSection = dataSetLayerArray[jj].arrayListL8 == null ? null : dataSetLayerArray[jj].arrayListL8[kk];
							break;
						case 9:
							arrayListSection = dataSetLayerArray[jj].arrayListL9 == null ? null : dataSetLayerArray[jj].arrayListL9[kk];
							break;
						case 10:
							arrayListSection = dataSetLayerArray[jj].arrayListL10 == null ? null : dataSetLayerArray[jj].arrayListL10[kk];
							break;
						case 11:
							arrayListSection = dataSetLayerArray[jj].arrayListL11 == null ? null : dataSetLayerArray[jj].arrayListL11[kk];
							break;
						case 12:
							arrayListSection = dataSetLayerArray[jj].arrayListL12 == null ? null : dataSetLayerArray[jj].arrayListL12[kk];
							break;
						case 13:
							arrayListSection = dataSetLayerArray[jj].arrayListL13 == null ? null : dataSetLayerArray[jj].arrayListL13[kk];
							break;
						case 14:
							arrayListSection = dataSetLayerArray[jj].arrayListL14 == null ? null : dataSetLayerArray[jj].arrayListL14[kk];
							break;
						default:
							ErrorLog.println("LaserSectionSaveAction::process5 not support kk=" + kk);
							break;
						}
						tinTile[ii].processTo3DMulti(
								dataSetLayerArray[jj].polyline2dL[kk].size(),
								dataSetLayerArray[jj].polyline2dL[kk].getX(),
								dataSetLayerArray[jj].polyline2dL[kk].getY(),
								null);
					}
					for (int kk = 0; kk < dataSetLayerArray[jj].polyline2dR.length; kk++) {
						switch (ii) {
						case 0:
							arrayListSection = dataSetLayerArray[jj].arrayListR0 == null ? null : dataSetLayerArray[jj].arrayListR0[kk];
							break;
						case 1:
							arrayListSection = dataSetLayerArray[jj].arrayListR1 == null ? null : dataSetLayerArray[jj].arrayListR1[kk];
							break;
						case 2:
							arrayListSection = dataSetLayerArray[jj].arrayListR2 == null ? null : dataSetLayerArray[jj].arrayListR2[kk];
							break;
						case 3:
							arrayListSection = dataSetLayerArray[jj].arrayListR3 == null ? null : dataSetLayerArray[jj].arrayListR3[kk];
							break;
						case 4:
							arrayListSection = dataSetLayerArray[jj].arrayListR4 == null ? null : dataSetLayerArray[jj].arrayListR4[kk];
							break;
						case 5:
							arrayListSection = dataSetLayerArray[jj].arrayListR5 == null ? null : dataSetLayerArray[jj].arrayListR5[kk];
							break;
						case 6:
							arrayListSection = dataSetLayerArray[jj].arrayListR6 == null ? null : dataSetLayerArray[jj].arrayListR6[kk];
							break;
						case 7:
							arrayListSection = dataSetLayerArray[jj].arrayListR7 == null ? null : dataSetLayerArray[jj].arrayListR7[kk];
							break;
						case 8:
							arrayListSection = dataSetLayerArray[jj].arrayListR8 == null ? null : dataSetLayerArray[jj].arrayListR8[kk];
							break;
						case 9:
							arrayListSection = dataSetLayerArray[jj].arrayListR9 == null ? null : dataSetLayerArray[jj].arrayListR9[kk];
							break;
						case 10:
							arrayListSection = dataSetLayerArray[jj].arrayListR10 == null ? null : dataSetLayerArray[jj].arrayListR10[kk];
							break;
						case 11:
							arrayListSection = dataSetLayerArray[jj].arrayListR11 == null ? null : dataSetLayerArray[jj].arrayListR11[kk];
							break;
						case 12:
							arrayListSection = dataSetLayerArray[jj].arrayListR12 == null ? null : dataSetLayerArray[jj].arrayListR12[kk];
							break;
						case 13:
							arrayListSection = dataSetLayerArray[jj].arrayListR13 == null ? null : dataSetLayerArray[jj].arrayListR13[kk];
							break;
						case 14:
							arrayListSection = dataSetLayerArray[jj].arrayListR14 == null ? null : dataSetLayerArray[jj].arrayListR14[kk];
							break;
						default:
							ErrorLog.println("LaserSectionSaveAction::process5 not support ii=" + ii);
							break;
						}
						tinTile[ii].processTo3DMulti(
								dataSetLayerArray[jj].polyline2dR[kk].size(),
								dataSetLayerArray[jj].polyline2dR[kk].getX(),
								dataSetLayerArray[jj].polyline2dR[kk].getY(),
								null);
					}
				}
			}
		}
		// Detaching the destination keeps the tiles from calling back into this action after the
		// sheet is done.
		for (int ii = 0; ii < tinTile.length; ii++) {
			if (tinTile[ii] != null) {
				tinTile[ii].set3DPolylineDestination(null);
			}
		}
	}

	// インターフェース　PolylineProcessable の実装
	public void addPolyline(Polyline3d polyline3d, Object objectTag) {
		// Callback target of TriPointTile.processTo3DMulti. Results with fewer than two points,
		// and any result that arrives while arrayListSection is null, are dropped. Everything else
		// is appended by reference to the list process5 selected.
		if (arrayListSection != null && polyline3d.size() >= 2) {
			arrayListSection.add(polyline3d);
		}
	}
	
	/**
	 * Registers every draped profile of every centre line in the confirm collector. The order is
	 * the centre lists of all slots, then for each slot the left and right lists of each station;
	 * the serial numbers follow this order.
	 */
	private void checkSection0(DataSetLayer[] dataSetLayerArray, CheckInfo checkInfoConfirm) {
		for (int jj = 0; jj < dataSetLayerArray.length; jj++) {
			checkSection1(dataSetLayerArray[jj].arrayListC0, checkInfoConfirm);
			checkSection1(dataSetLayerArray[jj].arrayListC1, checkInfoConfirm);
			checkSection1(dataSetLayerArray[jj].arrayListC2, checkInfoConfirm);
			checkSection1(dataSetLayerArray[jj].arrayListC3, checkInfoConfirm);
			checkSection1(dataSetLayerArray[jj].arrayListC4, checkInfoConfirm);
			checkSection1(dataSetLayerArray[jj].arrayListC5, checkInfoConfirm);
			checkSection1(dataSetLayerArray[jj].arrayListC6, checkInfoConfirm);
			checkSection1(dataSetLayerArray[jj].arrayListC7, checkInfoConfirm);
			checkSection1(dataSetLayerArray[jj].arrayListC8, checkInfoConfirm);
			checkSection1(dataSetLayerArray[jj].arrayListC9, checkInfoConfirm);
			checkSection1(dataSetLayerArray[jj].arrayListC10, checkInfoConfirm);
			checkSection1(dataSetLayerArray[jj].arrayListC11, checkInfoConfirm);
			checkSection1(dataSetLayerArray[jj].arrayListC12, checkInfoConfirm);
			checkSection1(dataSetLayerArray[jj].arrayListC13, checkInfoConfirm);
			checkSection1(dataSetLayerArray[jj].arrayListC14, checkInfoConfirm);
			if (dataSetLayerArray[jj].arrayListL0 != null) {
				for (int kk = 0; kk < dataSetLayerArray[jj].arrayListL0.length; kk++) {
					checkSection1(dataSetLayerArray[jj].arrayListL0[kk], checkInfoConfirm);
				}
			}
			if (dataSetLayerArray[jj].arrayListR0 != null) {
				for (int kk = 0; kk < dataSetLayerArray[jj].arrayListR0.length; kk++) {
					checkSection1(dataSetLayerArray[jj].arrayListR0[kk], checkInfoConfirm);
				}
			}
			if (dataSetLayerArray[jj].arrayListL1 != null) {
				for (int kk = 0; kk < dataSetLayerArray[jj].arrayListL1.length; kk++) {
					checkSection1(dataSetLayerArray[jj].arrayListL1[kk], checkInfoConfirm);
				}
			}
			if (dataSetLayerArray[jj].arrayListR1 != null) {
				for (int kk = 0; kk < dataSetLayerArray[jj].arrayListR1.length; kk++) {
					checkSection1(dataSetLayerArray[jj].arrayListR1[kk], checkInfoConfirm);
				}
			}
			if (dataSetLayerArray[jj].arrayListL2 != null) {
				for (int kk = 0; kk < dataSetLayerArray[jj].arrayListL2.length; kk++) {
					checkSection1(dataSetLayerArray[jj].arrayListL2[kk], checkInfoConfirm);
				}
			}
			if (dataSetLayerArray[jj].arrayListR2 != null) {
				for (int kk = 0; kk < dataSetLayerArray[jj].arrayListR2.length; kk++) {
					checkSection1(dataSetLayerArray[jj].arrayListR2[kk], checkInfoConfirm);
				}
			}
			if (dataSetLayerArray[jj].arrayListL3 != null) {
				for (int kk = 0; kk < dataSetLayerArray[jj].arrayListL3.length; kk++) {
					checkSection1(dataSetLayerArray[jj].arrayListL3[kk], checkInfoConfirm);
				}
			}
			if (dataSetLayerArray[jj].arrayListR3 != null) {
				for (int kk = 0; kk < dataSetLayerArray[jj].arrayListR3.length; kk++) {
					checkSection1(dataSetLayerArray[jj].arrayListR3[kk], checkInfoConfirm);
				}
			}
			if (dataSetLayerArray[jj].arrayListL4 != null) {
				for (int kk = 0; kk < dataSetLayerArray[jj].arrayListL4.length; kk++) {
					checkSection1(dataSetLayerArray[jj].arrayListL4[kk], checkInfoConfirm);
				}
			}
			if (dataSetLayerArray[jj].arrayListR4 != null) {
				for (int kk = 0; kk < dataSetLayerArray[jj].arrayListR4.length; kk++) {
					checkSection1(dataSetLayerArray[jj].arrayListR4[kk], checkInfoConfirm);
				}
			}
			if (dataSetLayerArray[jj].arrayListL5 != null) {
				for (int kk = 0; kk < dataSetLayerArray[jj].arrayListL5.length; kk++) {
					checkSection1(dataSetLayerArray[jj].arrayListL5[kk], checkInfoConfirm);
				}
			}
			if (dataSetLayerArray[jj].arrayListR5 != null) {
				for (int kk = 0; kk < dataSetLayerArray[jj].arrayListR5.length; kk++) {
					checkSection1(dataSetLayerArray[jj].arrayListR5[kk], checkInfoConfirm);
				}
			}
			if (dataSetLayerArray[jj].arrayListL6 != null) {
				for (int kk = 0; kk < dataSetLayerArray[jj].arrayListL6.length; kk++) {
					checkSection1(dataSetLayerArray[jj].arrayListL6[kk], checkInfoConfirm);
				}
			}
			if (dataSetLayerArray[jj].arrayListR6 != null) {
				for (int kk = 0; kk < dataSetLayerArray[jj].arrayListR6.length; kk++) {
					checkSection1(dataSetLayerArray[jj].arrayListR6[kk], checkInfoConfirm);
				}
			}
			if (dataSetLayerArray[jj].arrayListL7 != null) {
				for (int kk = 0; kk < dataSetLayerArray[jj].arrayListL7.length; kk++) {
					checkSection1(dataSetLayerArray[jj].arrayListL7[kk], checkInfoConfirm);
				}
			}
			if (dataSetLayerArray[jj].arrayListR7 != null) {
				for (int kk = 0; kk < dataSetLayerArray[jj].arrayListR7.length; kk++) {
					checkSection1(dataSetLayerArray[jj].arrayListR7[kk], checkInfoConfirm);
				}
			}
			if (dataSetLayerArray[jj].arrayListL8 != null) {
				for (int kk = 0; kk < dataSetLayerArray[jj].arrayListL8.length; kk++) {
					checkSection1(dataSetLayerArray[jj].arrayListL8[kk], checkInfoConfirm);
				}
			}
			if (dataSetLayerArray[jj].arrayListR8 != null) {
				for (int kk = 0; kk < dataSetLayerArray[jj].arrayListR8.length; kk++) {
					checkSection1(dataSetLayerArray[jj].arrayListR8[kk], checkInfoConfirm);
				}
			}
			if (dataSetLayerArray[jj].arrayListL9 != null) {
				for (int kk = 0; kk < dataSetLayerArray[jj].arrayListL9.length; kk++) {
					checkSection1(dataSetLayerArray[jj].arrayListL9[kk], checkInfoConfirm);
				}
			}
			if (dataSetLayerArray[jj].arrayListR9 != null) {
				for (int kk = 0; kk < dataSetLayerArray[jj].arrayListR9.length; kk++) {
					checkSection1(dataSetLayerArray[jj].arrayListR9[kk], checkInfoConfirm);
				}
			}
			if (dataSetLayerArray[jj].arrayListL10 != null) {
				for (int kk = 0; kk < dataSetLayerArray[jj].arrayListL10.length; kk++) {
					checkSection1(dataSetLayerArray[jj].arrayListL10[kk], checkInfoConfirm);
				}
			}
			if (dataSetLayerArray[jj].arrayListR10 != null) {
				for (int kk = 0; kk < dataSetLayerArray[jj].arrayListR10.length; kk++) {
					checkSection1(dataSetLayerArray[jj].arrayListR10[kk], checkInfoConfirm);
				}
			}
			if (dataSetLayerArray[jj].arrayListL11 != null) {
				for (int kk = 0; kk < dataSetLayerArray[jj].arrayListL11.length; kk++) {
					checkSection1(dataSetLayerArray[jj].arrayListL11[kk], checkInfoConfirm);
				}
			}
			if (dataSetLayerArray[jj].arrayListR11 != null) {
				for (int kk = 0; kk < dataSetLayerArray[jj].arrayListR11.length; kk++) {
					checkSection1(dataSetLayerArray[jj].arrayListR11[kk], checkInfoConfirm);
				}
			}
			if (dataSetLayerArray[jj].arrayListL12 != null) {
				for (int kk = 0; kk < dataSetLayerArray[jj].arrayListL12.length; kk++) {
					checkSection1(dataSetLayerArray[jj].arrayListL12[kk], checkInfoConfirm);
				}
			}
			if (dataSetLayerArray[jj].arrayListR12 != null) {
				for (int kk = 0; kk < dataSetLayerArray[jj].arrayListR12.length; kk++) {
					checkSection1(dataSetLayerArray[jj].arrayListR12[kk], checkInfoConfirm);
				}
			}
			if (dataSetLayerArray[jj].arrayListL13 != null) {
				for (int kk = 0; kk < dataSetLayerArray[jj].arrayListL13.length; kk++) {
					checkSection1(dataSetLayerArray[jj].arrayListL13[kk], checkInfoConfirm);
				}
			}
			if (dataSetLayerArray[jj].arrayListR13 != null) {
				for (int kk = 0; kk < dataSetLayerArray[jj].arrayListR13.length; kk++) {
					checkSection1(dataSetLayerArray[jj].arrayListR13[kk], checkInfoConfirm);
				}
			}
			if (dataSetLayerArray[jj].arrayListL14 != null) {
				for (int kk = 0; kk < dataSetLayerArray[jj].arrayListL14.length; kk++) {
					checkSection1(dataSetLayerArray[jj].arrayListL14[kk], checkInfoConfirm);
				}
			}
			if (dataSetLayerArray[jj].arrayListR14 != null) {
				for (int kk = 0; kk < dataSetLayerArray[jj].arrayListR14.length; kk++) {
					checkSection1(dataSetLayerArray[jj].arrayListR14[kk], checkInfoConfirm);
				}
			}
		}
	}
	
	/**
	 * Adds each polyline of one list with the next serial, the label "断面" and its first point as
	 * position; an empty list adds nothing. arrayList must not be null, and the builders allocate
	 * every list that reaches here.
	 */
	private void checkSection1(ArrayList arrayList, CheckInfo checkInfoConfirm) {
		int size = arrayList.size();
		for (int ii = 0; ii < size; ii++) {
			Polyline3d polyline3d = (Polyline3d) arrayList.get(ii);
			Point3d point3d = polyline3d.getFirstPoint();
			consecutiveConfirm++;
			checkInfoConfirm.addInfo(consecutiveConfirm, "断面", polyline3d, point3d, polyline3d);
		}
	}

	/**
	 * Reads one TIN text file into a TriPointTile. A failed read, or a file with a count of zero
	 * or less, returns null after a debug line, and process5 then leaves that slot out for the
	 * sheet.
	 */
	private TriPointTile readTinTxt(File fileTin) {
		LandReport landReport = appMediator.getLandReport();
		TINTxtReader tinTxtReader = new TINTxtReader();
		if (!tinTxtReader.readTxtFile(fileTin.getAbsolutePath(), true, landReport)) {
			Chk.wrt("LaserSectionSaveAction::readTinTxt fail " + fileTin.getAbsolutePath());
			return null;
		}
		if (tinTxtReader.getCount() <= 0) {
			Chk.wrt("LaserSectionSaveAction::readTinTxt empty " + fileTin.getAbsolutePath());
			return null;
		}
		return tinTxtReader.createTriPointTile();
	}

	/**
	 * Type 1 builder. Each DXF layer holding exactly one polyline and no line, or exactly one line
	 * and no polyline, becomes a centre line; layers with other contents are ignored. A layer with
	 * one polyline and one line, for example, is not a centre line.
	 */
	private DataSetLayer[] createDataSetLayer1(DXFData dxfData, int type, double lengthCross, double distanceCross) {
		DXFLayer[] dxfLayerArray = dxfData.getDxfLayer();
		if (dxfLayerArray == null) {
			appMediator.showWarningDialog(dxfData.getFileName() + "にデータがありません");
			return null;
		}
		ArrayList arrayList = new ArrayList(dxfLayerArray.length);
		for (int ii = 0; ii < dxfLayerArray.length; ii++) {
			int sizePolyline = dxfLayerArray[ii].getCountPolyline();
			int sizeLine = dxfLayerArray[ii].getCountLine();
			if ((sizePolyline == 1 && sizeLine == 0) || (sizePolyline == 0 && sizeLine == 1)) {
				Polyline3d polyline3d = dxfLayerArray[ii].createPolylineFirst();
				if (polyline3d != null) {
					Polyline2d polyline2d = new Polyline2d(
							polyline3d.size(),
							polyline3d.getX(),
							polyline3d.getY());
					polyline2d.removeSamePoint(true);
					arrayList.add(new DataSetLayer(dxfLayerArray[ii].getLayerName(), polyline2d));
				}
			}
		}
		// If no layer qualifies, the run stops with a warning naming the DXF file.
		if (arrayList.isEmpty()) {
			appMediator.showWarningDialog(dxfData.getFileName() + "にポリラインがひとつのレイヤがありません");
			return null;
		}
		int size = arrayList.size();
		DataSetLayer[] dataSetLayer = new DataSetLayer[size];
		for (int ii = 0; ii < size; ii++) {
			dataSetLayer[ii] = (DataSetLayer) arrayList.get(ii);
			// Stations and cross lines are laid out separately for each centre line.
			setCrossSectionSegment1(dataSetLayer[ii], lengthCross, distanceCross);
		}
		return dataSetLayer;
	}

	/**
	 * Lays out type 1 stations every distanceCross from the start of the centre line, each with a
	 * left and a right cross line of length lengthCross, and allocates the per-station storage.
	 * distanceCross divides the line length, so it must be positive.
	 */
	private void setCrossSectionSegment1(DataSetLayer dataSetLayer, double lengthCross, double distanceCross) {
		Polyline2d polyline2d = dataSetLayer.polyline2dC;
		double lengthAll = polyline2d.getLength();
		// Stations fall at 0, pitch, 2 × pitch and so on up to the length. Length 125 with pitch
		// 50 gives 3 stations at 0, 50 and 100; length 100 also gives 3, the last at the end
		// point.
		int count = (int) (lengthAll / distanceCross) + 1;
		Polyline2d[] polyline2dL = new Polyline2d[count];
		Polyline2d[] polyline2dR = new Polyline2d[count];
		Point3d[] point3dC = new Point3d[count];
		double[] distance = new double[count];
		int built = 0;
		for (int ii = 0; ii < count; ii++) {
			double distanceTemp = distanceCross * ii;
			distance[ii] = distanceTemp;
			// The count formula keeps stations within the length, so this only catches
			// floating-point overshoot.
			if (distanceTemp > lengthAll) {
				break;
			}
			// Geom2d returns its results in static fields, so intersectionX and intersectionY must
			// be read right after each call; the next Geom2d call overwrites them. A failure stops
			// the layout and keeps the stations built so far.
			if (!Geom2d.getPointDistance(
					polyline2d.size(),
					polyline2d.getX(),
					polyline2d.getY(),
					distanceTemp)) {
				Chk.wrt("LaserSectionSaveAction::setCrossSectionSegment1 fall getPointDistance");
				break;
			}
			// 求まった点
			double xx = Geom2d.intersectionX;
			double yy = Geom2d.intersectionY;
			if (!Geom2d.getPerpendicularPoint(
					polyline2d.size(),
					polyline2d.getX(),
					polyline2d.getY(),
					distanceTemp,
					true,
					lengthCross)) {
				Chk.wrt("LaserSectionSaveAction::setCrossSectionSegment1 fall getPerpendicularPoint left");
				break;
			}
			// 左の垂線端点
			double xxLeft = Geom2d.intersectionX;
			double yyLeft = Geom2d.intersectionY;
			if (!Geom2d.getPerpendicularPoint(
					polyline2d.size(),
					polyline2d.getX(),
					polyline2d.getY(),
					distanceTemp,
					false,
					lengthCross)) {
				Chk.wrt("LaserSectionSaveAction::setCrossSectionSegment1 fall getPerpendicularPoint right");
				break;
			}
			// 右の垂線端点
			double xxRight = Geom2d.intersectionX;
			double yyRight = Geom2d.intersectionY;

			// 中心点から左右それぞれの垂線端点までの横断線
			polyline2dL[ii] = new Polyline2d(2);
			polyline2dL[ii].add(xx, yy);
			polyline2dL[ii].add(xxLeft, yyLeft);
			polyline2dR[ii] = new Polyline2d(2);
			polyline2dR[ii].add(xx, yy);
			polyline2dR[ii].add(xxRight, yyRight);
			// -999.0 marks a station without an elevation. process5 replaces it, and the save
			// methods test for values above -999.0.
			point3dC[ii] = new Point3d(xx, yy, -999.0);
			built++;
		}
		// The loop stops at the first failure, so stations 0 to built - 1 are exactly the filled
		// ones. Trimming every array to built keeps them aligned by station index.
		count = built;
		point3dC = Arrays.copyOf(point3dC, count);
		distance = Arrays.copyOf(distance, count);
		dataSetLayer.polyline2dL = Arrays.copyOf(polyline2dL, count);
		dataSetLayer.polyline2dR = Arrays.copyOf(polyline2dR, count);
		dataSetLayer.point3dC = point3dC;

		// One elevation per station and slot. The initial contents come from
		// Geom3d.createDoulbeArray; process5 writes the values it finds, and saveCsvDiff2 treats
		// values not above -999 as missing.
		dataSetLayer.altitude0 = Geom3d.createDoulbeArray(point3dC.length);
		dataSetLayer.altitude1 = Geom3d.createDoulbeArray(point3dC.length);
		dataSetLayer.altitude2 = Geom3d.createDoulbeArray(point3dC.length);
		dataSetLayer.altitude3 = Geom3d.createDoulbeArray(point3dC.length);
		dataSetLayer.altitude4 = Geom3d.createDoulbeArray(point3dC.length);
		dataSetLayer.altitude5 = Geom3d.createDoulbeArray(point3dC.length);
		dataSetLayer.altitude6 = Geom3d.createDoulbeArray(point3dC.length);
		dataSetLayer.altitude7 = Geom3d.createDoulbeArray(point3dC.length);
		dataSetLayer.altitude8 = Geom3d.createDoulbeArray(point3dC.length);
		dataSetLayer.altitude9 = Geom3d.createDoulbeArray(point3dC.length);
		dataSetLayer.altitude10 = Geom3d.createDoulbeArray(point3dC.length);
		dataSetLayer.altitude11 = Geom3d.createDoulbeArray(point3dC.length);
		dataSetLayer.altitude12 = Geom3d.createDoulbeArray(point3dC.length);
		dataSetLayer.altitude13 = Geom3d.createDoulbeArray(point3dC.length);
		dataSetLayer.altitude14 = Geom3d.createDoulbeArray(point3dC.length);

		// For each station and slot there is one list of left and one of right draped cross
		// profiles, all empty and sized to the trimmed station count.
		dataSetLayer.arrayListL0 = new ArrayList[count];
		dataSetLayer.arrayListL0 = new ArrayList[count];
		dataSetLayer.arrayListL1 = new ArrayList[count];
		dataSetLayer.arrayListL2 = new ArrayList[count];
		dataSetLayer.arrayListL3 = new ArrayList[count];
		dataSetLayer.arrayListL4 = new ArrayList[count];
		dataSetLayer.arrayListL5 = new ArrayList[count];
		dataSetLayer.arrayListL6 = new ArrayList[count];
		dataSetLayer.arrayListL7 = new ArrayList[count];
		dataSetLayer.arrayListL8 = new ArrayList[count];
		dataSetLayer.arrayListL9 = new ArrayList[count];
		dataSetLayer.arrayListL10 = new ArrayList[count];
		dataSetLayer.arrayListL11 = new ArrayList[count];
		dataSetLayer.arrayListL12 = new ArrayList[count];
		dataSetLayer.arrayListL13 = new ArrayList[count];
		dataSetLayer.arrayListL14 = new ArrayList[count];
		dataSetLayer.arrayListR0 = new ArrayList[count];
		dataSetLayer.arrayListR1 = new ArrayList[count];
		dataSetLayer.arrayListR2 = new ArrayList[count];
		dataSetLayer.arrayListR3 = new ArrayList[count];
		dataSetLayer.arrayListR4 = new ArrayList[count];
		dataSetLayer.arrayListR5 = new ArrayList[count];
		dataSetLayer.arrayListR6 = new ArrayList[count];
		dataSetLayer.arrayListR7 = new ArrayList[count];
		dataSetLayer.arrayListR8 = new ArrayList[count];
		dataSetLayer.arrayListR9 = new ArrayList[count];
		dataSetLayer.arrayListR10 = new ArrayList[count];
		dataSetLayer.arrayListR11 = new ArrayList[count];
		dataSetLayer.arrayListR12 = new ArrayList[count];
		dataSetLayer.arrayListR13 = new ArrayList[count];
		dataSetLayer.arrayListR14 = new ArrayList[count];
		for (int ii = 0; ii < count; ii++) {
			dataSetLayer.arrayListL0[ii] = new ArrayList(100);
			dataSetLayer.arrayListL1[ii] = new ArrayList(100);
			dataSetLayer.arrayListL2[ii] = new ArrayList(100);
			dataSetLayer.arrayListL3[ii] = new ArrayList(100);
			dataSetLayer.arrayListL4[ii] = new ArrayList(100);
			dataSetLayer.arrayListL5[ii] = new ArrayList(100);
			dataSetLayer.arrayListL6[ii] = new ArrayList(100);
			dataSetLayer.arrayListL7[ii] = new ArrayList(100);
			dataSetLayer.arrayListL8[ii] = new ArrayList(100);
			dataSetLayer.arrayListL9[ii] = new ArrayList(100);
			dataSetLayer.arrayListL10[ii] = new ArrayList(100);
			dataSetLayer.arrayListL11[ii] = new ArrayList(100);
			dataSetLayer.arrayListL12[ii] = new ArrayList(100);
			dataSetLayer.arrayListL13[ii] = new ArrayList(100);
			dataSetLayer.arrayListL14[ii] = new ArrayList(100);
			dataSetLayer.arrayListR0[ii] = new ArrayList(100);
			dataSetLayer.arrayListR1[ii] = new ArrayList(100);
			dataSetLayer.arrayListR2[ii] = new ArrayList(100);
			dataSetLayer.arrayListR3[ii] = new ArrayList(100);
			dataSetLayer.arrayListR4[ii] = new ArrayList(100);
			dataSetLayer.arrayListR5[ii] = new ArrayList(100);
			dataSetLayer.arrayListR6[ii] = new ArrayList(100);
			dataSetLayer.arrayListR7[ii] = new ArrayList(100);
			dataSetLayer.arrayListR8[ii] = new ArrayList(100);
			dataSetLayer.arrayListR9[ii] = new ArrayList(100);
			dataSetLayer.arrayListR10[ii] = new ArrayList(100);
			dataSetLayer.arrayListR11[ii] = new ArrayList(100);
			dataSetLayer.arrayListR12[ii] = new ArrayList(100);
			dataSetLayer.arrayListR13[ii] = new ArrayList(100);
			dataSetLayer.arrayListR14[ii] = new ArrayList(100);
		}
		// Chainage of each station along the centre line; saveDxfVert0 uses it again to place
		// stations in the longitudinal drawing.
		dataSetLayer.distance = distance;
	}

	/**
	 * Writes one plan drawing to the dialog's save path. Draped centre profiles go on the VERTICAL
	 * layers, draped cross profiles on per-station CROSS sub-layers, and station numbers are
	 * placed at stations that have an elevation.
	 */
	private void saveDxfWhole0(DataSetLayer[] dataSetLayerArray, boolean karyu) {
		String fileName = laserSectionSaveDialog.getDxfSave();
		File dstFile = new File(fileName);
		// Extent of all draped polylines in plan and elevation, given to the DXFData constructor;
		// the station texts do not widen it.
		Rect3d rect3dAll = new Rect3d();
		for (int ii = 0; ii < dataSetLayerArray.length; ii++) {
			expandRect3d(dataSetLayerArray[ii].arrayListC0, rect3dAll);
			expandRect3d(dataSetLayerArray[ii].arrayListC1, rect3dAll);
			expandRect3d(dataSetLayerArray[ii].arrayListC2, rect3dAll);
			expandRect3d(dataSetLayerArray[ii].arrayListC3, rect3dAll);
			expandRect3d(dataSetLayerArray[ii].arrayListC4, rect3dAll);
			expandRect3d(dataSetLayerArray[ii].arrayListC5, rect3dAll);
			expandRect3d(dataSetLayerArray[ii].arrayListC6, rect3dAll);
			expandRect3d(dataSetLayerArray[ii].arrayListC7, rect3dAll);
			expandRect3d(dataSetLayerArray[ii].arrayListC8, rect3dAll);
			expandRect3d(dataSetLayerArray[ii].arrayListC9, rect3dAll);
			expandRect3d(dataSetLayerArray[ii].arrayListC10, rect3dAll);
			expandRect3d(dataSetLayerArray[ii].arrayListC11, rect3dAll);
			expandRect3d(dataSetLayerArray[ii].arrayListC12, rect3dAll);
			expandRect3d(dataSetLayerArray[ii].arrayListC13, rect3dAll);
			expandRect3d(dataSetLayerArray[ii].arrayListC14, rect3dAll);
			if (dataSetLayerArray[ii].arrayListL0 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListL0.length; jj++) {
					expandRect3d(dataSetLayerArray[ii].arrayListL0[jj], rect3dAll);
				}
			}
			if (dataSetLayerArray[ii].arrayListR0 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListR0.length; jj++) {
					expandRect3d(dataSetLayerArray[ii].arrayListR0[jj], rect3dAll);
				}
			}
			if (dataSetLayerArray[ii].arrayListL1 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListL1.length; jj++) {
					expandRect3d(dataSetLayerArray[ii].arrayListL1[jj], rect3dAll);
				}
			}
			if (dataSetLayerArray[ii].arrayListR1 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListR1.length; jj++) {
					expandRect3d(dataSetLayerArray[ii].arrayListR1[jj], rect3dAll);
				}
			}
			if (dataSetLayerArray[ii].arrayListL2 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListL2.length; jj++) {
					expandRect3d(dataSetLayerArray[ii].arrayListL2[jj], rect3dAll);
				}
			}
			if (dataSetLayerArray[ii].arrayListR2 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListR2.length; jj++) {
					expandRect3d(dataSetLayerArray[ii].arrayListR2[jj], rect3dAll);
				}
			}
			if (dataSetLayerArray[ii].arrayListL3 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListL3.length; jj++) {
					expandRect3d(dataSetLayerArray[ii].arrayListL3[jj], rect3dAll);
				}
			}
			if (dataSetLayerArray[ii].arrayListR3 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListR3.length; jj++) {
					expandRect3d(dataSetLayerArray[ii].arrayListR3[jj], rect3dAll);
				}
			}
			if (dataSetLayerArray[ii].arrayListL4 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListL4.length; jj++) {
					expandRect3d(dataSetLayerArray[ii].arrayListL4[jj], rect3dAll);
				}
			}
			if (dataSetLayerArray[ii].arrayListR4 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListR4.length; jj++) {
					expandRect3d(dataSetLayerArray[ii].arrayListR4[jj], rect3dAll);
				}
			}
			if (dataSetLayerArray[ii].arrayListL5 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListL5.length; jj++) {
					expandRect3d(dataSetLayerArray[ii].arrayListL5[jj], rect3dAll);
				}
			}
			if (dataSetLayerArray[ii].arrayListR5 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListR5.length; jj++) {
					expandRect3d(dataSetLayerArray[ii].arrayListR5[jj], rect3dAll);
				}
			}
			if (dataSetLayerArray[ii].arrayListL6 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListL6.length; jj++) {
					expandRect3d(dataSetLayerArray[ii].arrayListL6[jj], rect3dAll);
				}
			}
			if (dataSetLayerArray[ii].arrayListR6 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListR6.length; jj++) {
					expandRect3d(dataSetLayerArray[ii].arrayListR6[jj], rect3dAll);
				}
			}
			if (dataSetLayerArray[ii].arrayListL7 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListL7.length; jj++) {
					expandRect3d(dataSetLayerArray[ii].arrayListL7[jj], rect3dAll);
				}
			}
			if (dataSetLayerArray[ii].arrayListR7 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListR7.length; jj++) {
					expandRect3d(dataSetLayerArray[ii].arrayListR7[jj], rect3dAll);
				}
			}
			if (dataSetLayerArray[ii].arrayListL8 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListL8.length; jj++) {
					expandRect3d(dataSetLayerArray[ii].arrayListL8[jj], rect3dAll);
				}
			}
			if (dataSetLayerArray[ii].arrayListR8 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListR8.length; jj++) {
					expandRect3d(dataSetLayerArray[ii].arrayListR8[jj], rect3dAll);
				}
			}
			if (dataSetLayerArray[ii].arrayListL9 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListL9.length; jj++) {
					expandRect3d(dataSetLayerArray[ii].arrayListL9[jj], rect3dAll);
				}
			}
			if (dataSetLayerArray[ii].arrayListR9 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListR9.length; jj++) {
					expandRect3d(dataSetLayerArray[ii].arrayListR9[jj], rect3dAll);
				}
			}
			if (dataSetLayerArray[ii].arrayListL10 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListL10.length; jj++) {
					expandRect3d(dataSetLayerArray[ii].arrayListL10[jj], rect3dAll);
				}
			}
			if (dataSetLayerArray[ii].arrayListR10 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListR10.length; jj++) {
					expandRect3d(dataSetLayerArray[ii].arrayListR10[jj], rect3dAll);
				}
			}
			if (dataSetLayerArray[ii].arrayListL11 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListL11.length; jj++) {
					expandRect3d(dataSetLayerArray[ii].arrayListL11[jj], rect3dAll);
				}
			}
			if (dataSetLayerArray[ii].arrayListR11 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListR11.length; jj++) {
					expandRect3d(dataSetLayerArray[ii].arrayListR11[jj], rect3dAll);
				}
			}
			if (dataSetLayerArray[ii].arrayListL12 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListL12.length; jj++) {
					expandRect3d(dataSetLayerArray[ii].arrayListL12[jj], rect3dAll);
				}
			}
			if (dataSetLayerArray[ii].arrayListR12 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListR12.length; jj++) {
					expandRect3d(dataSetLayerArray[ii].arrayListR12[jj], rect3dAll);
				}
			}
			if (dataSetLayerArray[ii].arrayListL13 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListL13.length; jj++) {
					expandRect3d(dataSetLayerArray[ii].arrayListL13[jj], rect3dAll);
				}
			}
			if (dataSetLayerArray[ii].arrayListR13 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListR13.length; jj++) {
					expandRect3d(dataSetLayerArray[ii].arrayListR13[jj], rect3dAll);
				}
			}
			if (dataSetLayerArray[ii].arrayListL14 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListL14.length; jj++) {
					expandRect3d(dataSetLayerArray[ii].arrayListL14[jj], rect3dAll);
				}
			}
			if (dataSetLayerArray[ii].arrayListR14 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListR14.length; jj++) {
					expandRect3d(dataSetLayerArray[ii].arrayListR14[jj], rect3dAll);
				}
			}
		}
		DXFData dxfDataDst = new DXFData(rect3dAll, dstFile.getName(), dstFile.getAbsolutePath());
		dxfDataDst.addLayer(layerVertical[0], COLOR_VERT_0, 0);
		dxfDataDst.addLayer(layerVertical[1], COLOR_VERT_1, 0);
		dxfDataDst.addLayer(layerVertical[2], COLOR_VERT_2, 0);
		dxfDataDst.addLayer(layerVertical[3], COLOR_VERT_3, 0);
		dxfDataDst.addLayer(layerVertical[4], COLOR_VERT_4, 0);
		dxfDataDst.addLayer(layerVertical[5], COLOR_VERT_5, 0);
		dxfDataDst.addLayer(layerVertical[6], COLOR_VERT_6, 0);
		dxfDataDst.addLayer(layerVertical[7], COLOR_VERT_7, 0);
		dxfDataDst.addLayer(layerVertical[8], COLOR_VERT_8, 0);
		dxfDataDst.addLayer(layerVertical[9], COLOR_VERT_9, 0);
		dxfDataDst.addLayer(layerVertical[10], COLOR_VERT_10, 0);
		dxfDataDst.addLayer(layerVertical[11], COLOR_VERT_11, 0);
		dxfDataDst.addLayer(layerVertical[12], COLOR_VERT_12, 0);
		dxfDataDst.addLayer(layerVertical[13], COLOR_VERT_13, 0);
		dxfDataDst.addLayer(layerVertical[14], COLOR_VERT_14, 0);
		for (int ii = 0; ii < dataSetLayerArray.length; ii++) {
			saveDxfWhole1(dataSetLayerArray[ii].arrayListC0, layerVertical[0], 0, COLOR_VERT_0, dxfDataDst);
			saveDxfWhole1(dataSetLayerArray[ii].arrayListC1, layerVertical[1], 0, COLOR_VERT_1, dxfDataDst);
			saveDxfWhole1(dataSetLayerArray[ii].arrayListC2, layerVertical[2], 0, COLOR_VERT_2, dxfDataDst);
			saveDxfWhole1(dataSetLayerArray[ii].arrayListC3, layerVertical[3], 0, COLOR_VERT_3, dxfDataDst);
			saveDxfWhole1(dataSetLayerArray[ii].arrayListC4, layerVertical[4], 0, COLOR_VERT_4, dxfDataDst);
			saveDxfWhole1(dataSetLayerArray[ii].arrayListC5, layerVertical[5], 0, COLOR_VERT_5, dxfDataDst);
			saveDxfWhole1(dataSetLayerArray[ii].arrayListC6, layerVertical[6], 0, COLOR_VERT_6, dxfDataDst);
			saveDxfWhole1(dataSetLayerArray[ii].arrayListC7, layerVertical[7], 0, COLOR_VERT_7, dxfDataDst);
			saveDxfWhole1(dataSetLayerArray[ii].arrayListC8, layerVertical[8], 0, COLOR_VERT_8, dxfDataDst);
			saveDxfWhole1(dataSetLayerArray[ii].arrayListC9, layerVertical[9], 0, COLOR_VERT_9, dxfDataDst);
			saveDxfWhole1(dataSetLayerArray[ii].arrayListC10, layerVertical[10], 0, COLOR_VERT_10, dxfDataDst);
			saveDxfWhole1(dataSetLayerArray[ii].arrayListC11, layerVertical[11], 0, COLOR_VERT_11, dxfDataDst);
			saveDxfWhole1(dataSetLayerArray[ii].arrayListC12, layerVertical[12], 0, COLOR_VERT_12, dxfDataDst);
			saveDxfWhole1(dataSetLayerArray[ii].arrayListC13, layerVertical[13], 0, COLOR_VERT_13, dxfDataDst);
			saveDxfWhole1(dataSetLayerArray[ii].arrayListC14, layerVertical[14], 0, COLOR_VERT_14, dxfDataDst);
			// The left and right profiles of one station share the layer "<cross
			// name>_<station+1>", for example "CROSS_0_3" for the third station of slot 0.
			// saveDxfWhole1 creates each sub-layer on first use.
			if (dataSetLayerArray[ii].arrayListL0 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListL0.length; jj++) {
					saveDxfWhole1(dataSetLayerArray[ii].arrayListL0[jj], layerCross[0], jj + 1 , COLOR_CROSS_0, dxfDataDst);
				}
			}
			if (dataSetLayerArray[ii].arrayListR0 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListR0.length; jj++) {
					saveDxfWhole1(dataSetLayerArray[ii].arrayListR0[jj], layerCross[0], jj + 1 , COLOR_CROSS_0, dxfDataDst);
				}
			}
			if (dataSetLayerArray[ii].arrayListL1 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListL1.length; jj++) {
					saveDxfWhole1(dataSetLayerArray[ii].arrayListL1[jj], layerCross[1], jj + 1 , COLOR_CROSS_1, dxfDataDst);
				}
			}
			if (dataSetLayerArray[ii].arrayListR1 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListR1.length; jj++) {
					saveDxfWhole1(dataSetLayerArray[ii].arrayListR1[jj], layerCross[1], jj + 1 , COLOR_CROSS_1, dxfDataDst);
				}
			}
			if (dataSetLayerArray[ii].arrayListL2 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListL2.length; jj++) {
					saveDxfWhole1(dataSetLayerArray[ii].arrayListL2[jj], layerCross[2], jj + 1 , COLOR_CROSS_2, dxfDataDst);
				}
			}
			if (dataSetLayerArray[ii].arrayListR2 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListR2.length; jj++) {
					saveDxfWhole1(dataSetLayerArray[ii].arrayListR2[jj], layerCross[2], jj + 1 , COLOR_CROSS_2, dxfDataDst);
				}
			}
			if (dataSetLayerArray[ii].arrayListL3 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListL3.length; jj++) {
					saveDxfWhole1(dataSetLayerArray[ii].arrayListL3[jj], layerCross[3], jj + 1 , COLOR_CROSS_3, dxfDataDst);
				}
			}
			if (dataSetLayerArray[ii].arrayListR3 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListR3.length; jj++) {
					saveDxfWhole1(dataSetLayerArray[ii].arrayListR3[jj], layerCross[3], jj + 1 , COLOR_CROSS_3, dxfDataDst);
				}
			}
			if (dataSetLayerArray[ii].arrayListL4 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListL4.length; jj++) {
					saveDxfWhole1(dataSetLayerArray[ii].arrayListL4[jj], layerCross[4], jj + 1 , COLOR_CROSS_4, dxfDataDst);
				}
			}
			if (dataSetLayerArray[ii].arrayListR4 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListR4.length; jj++) {
					saveDxfWhole1(dataSetLayerArray[ii].arrayListR4[jj], layerCross[4], jj + 1 , COLOR_CROSS_4, dxfDataDst);
				}
			}
			if (dataSetLayerArray[ii].arrayListL5 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListL5.length; jj++) {
					saveDxfWhole1(dataSetLayerArray[ii].arrayListL5[jj], layerCross[5], jj + 1 , COLOR_CROSS_5, dxfDataDst);
				}
			}
			if (dataSetLayerArray[ii].arrayListR5 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListR5.length; jj++) {
					saveDxfWhole1(dataSetLayerArray[ii].arrayListR5[jj], layerCross[5], jj + 1 , COLOR_CROSS_5, dxfDataDst);
				}
			}
			if (dataSetLayerArray[ii].arrayListL6 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListL6.length; jj++) {
					saveDxfWhole1(dataSetLayerArray[ii].arrayListL6[jj], layerCross[6], jj + 1 , COLOR_CROSS_6, dxfDataDst);
				}
			}
			if (dataSetLayerArray[ii].arrayListR6 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListR6.length; jj++) {
					saveDxfWhole1(dataSetLayerArray[ii].arrayListR6[jj], layerCross[6], jj + 1 , COLOR_CROSS_6, dxfDataDst);
				}
			}
			if (dataSetLayerArray[ii].arrayListL7 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListL7.length; jj++) {
					saveDxfWhole1(dataSetLayerArray[ii].arrayListL7[jj], layerCross[7], jj + 1 , COLOR_CROSS_7, dxfDataDst);
				}
			}
			if (dataSetLayerArray[ii].arrayListR7 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListR7.length; jj++) {
					saveDxfWhole1(dataSetLayerArray[ii].arrayListR7[jj], layerCross[7], jj + 1 , COLOR_CROSS_7, dxfDataDst);
				}
			}
			if (dataSetLayerArray[ii].arrayListL8 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListL8.length; jj++) {
					saveDxfWhole1(dataSetLayerArray[ii].arrayListL8[jj], layerCross[8], jj + 1 , COLOR_CROSS_8, dxfDataDst);
				}
			}
			if (dataSetLayerArray[ii].arrayListR8 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListR8.length; jj++) {
					saveDxfWhole1(dataSetLayerArray[ii].arrayListR8[jj], layerCross[8], jj + 1 , COLOR_CROSS_8, dxfDataDst);
				}
			}
			if (dataSetLayerArray[ii].arrayListL9 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListL9.length; jj++) {
					saveDxfWhole1(dataSetLayerArray[ii].arrayListL9[jj], layerCross[9], jj + 1 , COLOR_CROSS_9, dxfDataDst);
				}
			}
			if (dataSetLayerArray[ii].arrayListR9 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListR9.length; jj++) {
					saveDxfWhole1(dataSetLayerArray[ii].arrayListR9[jj], layerCross[9], jj + 1 , COLOR_CROSS_9, dxfDataDst);
				}
			}
			if (dataSetLayerArray[ii].arrayListL10 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListL10.length; jj++) {
					saveDxfWhole1(dataSetLayerArray[ii].arrayListL10[jj], layerCross[10], jj + 1 , COLOR_CROSS_10, dxfDataDst);
				}
			}
			if (dataSetLayerArray[ii].arrayListR10 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListR10.length; jj++) {
					saveDxfWhole1(dataSetLayerArray[ii].arrayListR10[jj], layerCross[10], jj + 1 , COLOR_CROSS_10, dxfDataDst);
				}
			}
			if (dataSetLayerArray[ii].arrayListL11 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListL11.length; jj++) {
					saveDxfWhole1(dataSetLayerArray[ii].arrayListL11[jj], layerCross[11], jj + 1 , COLOR_CROSS_11, dxfDataDst);
				}
			}
			if (dataSetLayerArray[ii].arrayListR11 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListR11.length; jj++) {
					saveDxfWhole1(dataSetLayerArray[ii].arrayListR11[jj], layerCross[11], jj + 1 , COLOR_CROSS_11, dxfDataDst);
				}
			}
			if (dataSetLayerArray[ii].arrayListL12 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListL12.length; jj++) {
					saveDxfWhole1(dataSetLayerArray[ii].arrayListL12[jj], layerCross[12], jj + 1 , COLOR_CROSS_12, dxfDataDst);
				}
			}
			if (dataSetLayerArray[ii].arrayListR12 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListR12.length; jj++) {
					saveDxfWhole1(dataSetLayerArray[ii].arrayListR12[jj], layerCross[12], jj + 1 , COLOR_CROSS_12, dxfDataDst);
				}
			}
			if (dataSetLayerArray[ii].arrayListL13 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListL13.length; jj++) {
					saveDxfWhole1(dataSetLayerArray[ii].arrayListL13[jj], layerCross[13], jj + 1 , COLOR_CROSS_13, dxfDataDst);
				}
			}
			if (dataSetLayerArray[ii].arrayListR13 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListR13.length; jj++) {
					saveDxfWhole1(dataSetLayerArray[ii].arrayListR13[jj], layerCross[13], jj + 1 , COLOR_CROSS_13, dxfDataDst);
				}
			}
			if (dataSetLayerArray[ii].arrayListL14 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListL14.length; jj++) {
					saveDxfWhole1(dataSetLayerArray[ii].arrayListL14[jj], layerCross[14], jj + 1 , COLOR_CROSS_14, dxfDataDst);
				}
			}
			if (dataSetLayerArray[ii].arrayListR14 != null) {
				for (int jj = 0; jj < dataSetLayerArray[ii].arrayListR14.length; jj++) {
					saveDxfWhole1(dataSetLayerArray[ii].arrayListR14[jj], layerCross[14], jj + 1 , COLOR_CROSS_14, dxfDataDst);
				}
			}
			// Only stations that got an elevation are labelled. Each label sits at the station's
			// plan position and lowest elevation, with height TEXT_HEIGHT_CROSS, on layer "0".
			for (int jj = 0; jj < dataSetLayerArray[ii].point3dC.length; jj++) {
				if (dataSetLayerArray[ii].point3dC[jj].z > -999.0) {
					// Labels start at 0 or 1 as chosen in the dialog. Station index 4 is labelled
					// 5 when numbering starts at 1, or -5 when karyu is false.
					int station = laserSectionSaveDialog.isStartStation0() ? 0 : 1;
					dxfDataDst.addText(""  + (karyu ? jj + station : -jj - 1), "STANDARD", dataSetLayerArray[ii].point3dC[jj].x, dataSetLayerArray[ii].point3dC[jj].y, dataSetLayerArray[ii].point3dC[jj].z, TEXT_HEIGHT_CROSS, TEXT_HEIGHT_CROSS, 0.0, false, "0", 256);
				}
			}
		}
		LandReport landReport = appMediator.getLandReport();
		// The report lists the file only when writeToFile succeeds.
		if (dxfDataDst.writeToFile(fileName, null, false, landReport)) {
			landReport.reportSave(new File(fileName));
		}
	}

	/**
	 * Serial 0 puts every polyline on LayerName itself. Any other serial puts them on
	 * "<LayerName>_<serial>", created with the given colour the first time it is needed, so the
	 * separate calls for the left and right lists do not add it twice.
	 */
	private void saveDxfWhole1(ArrayList arrayList, String LayerName, int serial, int colorLayer, DXFData dxfDataDst) {
		int size = arrayList.size();
		for (int ii = 0; ii < size; ii++) {
			if (serial == 0) {
				dxfDataDst.addPolyline(
						(Polyline3d) arrayList.get(ii),
						LayerName,
						colorLayer);
			}
			else {
				String layerNameTemp = LayerName + "_" + serial;
				if (!dxfDataDst.hasDxfLayer(layerNameTemp)) {
					dxfDataDst.addLayer(layerNameTemp, colorLayer, 0);
				}
				dxfDataDst.addPolyline(
						(Polyline3d) arrayList.get(ii),
						layerNameTemp,
						colorLayer);
			}
		}
	}

	/**
	 * Writes the per-centre-line outputs into the folder of the plan drawing: a cross-section DXF,
	 * a longitudinal DXF with CSV files, and difference CSV and DXF files, optionally with SAREA
	 * values from a shapefile.
	 */
	private void saveDxfEach(DataSetLayer[] dataSetLayerArray, double lengthCross, double distanceCross, boolean karyu) {
		LandReport landReport = appMediator.getLandReport();
		SHPPolyline[] polylineArray = null;
		String fileNameShape = laserSectionSaveDialog.getOpenShp();
		// The shapefile is optional. An empty name skips it, and a missing file or one without the
		// SAREA field adds a warning; in all these cases polylineArray stays null and the SAREA
		// column comes out empty. A read that returns null is passed over without a warning.
		if (fileNameShape != null && fileNameShape.length() > 0) {
			File shpFile = new File(fileNameShape);
			if (shpFile.exists()) {
				SHPData shpData = SHPReadAction.readShpFile(shpFile, appMediator);
				if (shpData != null) {
					if (shpData.hasFieldName(FIELD_NAME_SAREA)) {
						polylineArray = shpData.getPolylineArray();
					}
					else {
						landReport.report(Reportable.WARNING, "10mメッシュデータポリゴンのシェープファイル「" + fileNameShape + "」にはフィールド「" + FIELD_NAME_SAREA + "」がありません");
					}
				}
			}
			else {
				landReport.report(Reportable.WARNING, "10mメッシュデータポリゴンのシェープファイル「" + fileNameShape + "」がありません");
			}
			
		}
		String fileName = laserSectionSaveDialog.getDxfSave();
		// The output folder is the parent of the plan drawing's path.
		File folder = new File(fileName).getParentFile();
		for (int ii = 0; ii < dataSetLayerArray.length; ii++) {
			saveDxfCross0(dataSetLayerArray[ii], folder, lengthCross, karyu);
			saveDxfVert0(dataSetLayerArray[ii], folder, karyu);
			saveCsvDiff0(dataSetLayerArray[ii], polylineArray, folder);
		}
	}
	
	/**
	 * Writes "横断_<layer>.dxf". For each station, the left and right profiles of all slots are
	 * drawn together in an offset-versus-elevation system. Stations are placed left to right, each
	 * with a centre line and a label beneath it.
	 */
	private void saveDxfCross0(DataSetLayer dataSetLayer, File folder, double lengthCross, boolean karyu) {
		File fileDst = new File(folder, "横断_" + dataSetLayer.layerName + ".dxf");
		Rect3d rect3dAll = new Rect3d();
		DXFData dxfDataCross = new DXFData(rect3dAll, fileDst.getName(), fileDst.getAbsolutePath());
		dxfDataCross.addLayer(layerCross[0], COLOR_CROSS_0, 0);
		dxfDataCross.addLayer(layerCross[1], COLOR_CROSS_1, 0);
		dxfDataCross.addLayer(layerCross[2], COLOR_CROSS_2, 0);
		dxfDataCross.addLayer(layerCross[3], COLOR_CROSS_3, 0);
		dxfDataCross.addLayer(layerCross[4], COLOR_CROSS_4, 0);
		dxfDataCross.addLayer(layerCross[5], COLOR_CROSS_5, 0);
		dxfDataCross.addLayer(layerCross[6], COLOR_CROSS_6, 0);
		dxfDataCross.addLayer(layerCross[7], COLOR_CROSS_7, 0);
		dxfDataCross.addLayer(layerCross[8], COLOR_CROSS_8, 0);
		dxfDataCross.addLayer(layerCross[9], COLOR_CROSS_9, 0);
		dxfDataCross.addLayer(layerCross[10], COLOR_CROSS_10, 0);
		dxfDataCross.addLayer(layerCross[11], COLOR_CROSS_11, 0);
		dxfDataCross.addLayer(layerCross[12], COLOR_CROSS_12, 0);
		dxfDataCross.addLayer(layerCross[13], COLOR_CROSS_13, 0);
		dxfDataCross.addLayer(layerCross[14], COLOR_CROSS_14, 0);
		// The chain ends with the length of the lowest-numbered non-null left list array, or 0
		// when all are null. The builders allocate all fifteen with the station count, so this is
		// the number of stations.
		int count0 = 0;
		if (dataSetLayer.arrayListL14 != null) {
			count0 = dataSetLayer.arrayListL14.length;
		}
		int count1 = count0;
		if (dataSetLayer.arrayListL13 != null) {
			count1 = dataSetLayer.arrayListL13.length;
		}
		count0 = count1;
		if (dataSetLayer.arrayListL12 != null) {
			count0 = dataSetLayer.arrayListL12.length;
		}
		count1 = count0;
		if (dataSetLayer.arrayListL11 != null) {
			count1 = dataSetLayer.arrayListL11.length;
		}
		count0 = count1;
		if (dataSetLayer.arrayListL10 != null) {
			count0 = dataSetLayer.arrayListL10.length;
		}
		count1 = count0;
		if (dataSetLayer.arrayListL9 != null) {
			count1 = dataSetLayer.arrayListL9.length;
		}
		count0 = count1;
		if (dataSetLayer.arrayListL8 != null) {
			count0 = dataSetLayer.arrayListL8.length;
		}
		count1 = count0;
		if (dataSetLayer.arrayListL7 != null) {
			count1 = dataSetLayer.arrayListL7.length;
		}
		count0 = count1;
		if (dataSetLayer.arrayListL6 != null) {
			count0 = dataSetLayer.arrayListL6.length;
		}
		count1 = count0;
		if (dataSetLayer.arrayListL5 != null) {
			count1 = dataSetLayer.arrayListL5.length;
		}
		count0 = count1;
		if (dataSetLayer.arrayListL4 != null) {
			count0 = dataSetLayer.arrayListL4.length;
		}
		count1 = count0;
		if (dataSetLayer.arrayListL3 != null) {
			count1 = dataSetLayer.arrayListL3.length;
		}
		count0 = count1;
		if (dataSetLayer.arrayListL2 != null) {
			count0 = dataSetLayer.arrayListL2.length;
		}
		count1 = count0;
		if (dataSetLayer.arrayListL1 != null) {
			count1 = dataSetLayer.arrayListL1.length;
		}
		count0 = count1;
		if (dataSetLayer.arrayListL0 != null) {
			count0 = dataSetLayer.arrayListL0.length;
		}
		// Extra horizontal gap between neighbouring station columns, taken from the dialog.
		double spaceCross = laserSectionSaveDialog.getCrossSpace();
		double xAdd = 0.0;
		// One column per station; rect2dCross gathers the extent of what this station draws.
		for (int ii = 0; ii < count0; ii++) {
			Rect2d rect2dCross = new Rect2d();
			if (dataSetLayer.arrayListL0 != null) {
				saveDxfCross1(
						dataSetLayer.arrayListL0[ii],
						layerCross[0],
						dataSetLayer.point3dC[ii],
						true,
						xAdd,
						dxfDataCross,
						rect2dCross,
						rect3dAll);
			}
			if (dataSetLayer.arrayListR0 != null) {
				saveDxfCross1(
						dataSetLayer.arrayListR0[ii],
						layerCross[0],
						dataSetLayer.point3dC[ii],
						false,
						xAdd,
						dxfDataCross,
						rect2dCross,
						rect3dAll);
			}
			if (dataSetLayer.arrayListL1 != null) {
				saveDxfCross1(
						dataSetLayer.arrayListL1[ii],
						layerCross[1],
						dataSetLayer.point3dC[ii],
						true,
						xAdd,
						dxfDataCross,
						rect2dCross,
						rect3dAll);
			}
			if (dataSetLayer.arrayListR1 != null) {
				saveDxfCross1(
						dataSetLayer.arrayListR1[ii],
						layerCross[1],
						dataSetLayer.point3dC[ii],
						false,
						xAdd,
						dxfDataCross,
						rect2dCross,
						rect3dAll);
			}
			if (dataSetLayer.arrayListL2 != null) {
				saveDxfCross1(
						dataSetLayer.arrayListL2[ii],
						layerCross[2],
						dataSetLayer.point3dC[ii],
						true,
						xAdd,
						dxfDataCross,
						rect2dCross,
						rect3dAll);
			}
			if (dataSetLayer.arrayListR2 != null) {
				saveDxfCross1(
						dataSetLayer.arrayListR2[ii],
						layerCross[2],
						dataSetLayer.point3dC[ii],
						false,
						xAdd,
						dxfDataCross,
						rect2dCross,
						rect3dAll);
			}
			
			if (dataSetLayer.arrayListL3 != null) {
				saveDxfCross1(
						dataSetLayer.arrayListL3[ii],
						layerCross[3],
						dataSetLayer.point3dC[ii],
						true,
						xAdd,
						dxfDataCross,
						rect2dCross,
						rect3dAll);
			}
			if (dataSetLayer.arrayListR3 != null) {
				saveDxfCross1(
						dataSetLayer.arrayListR3[ii],
						layerCross[3],
						dataSetLayer.point3dC[ii],
						false,
						xAdd,
						dxfDataCross,
						rect2dCross,
						rect3dAll);
			}
			if (dataSetLayer.arrayListL4 != null) {
				saveDxfCross1(
						dataSetLayer.arrayListL4[ii],
						layerCross[4],
						dataSetLayer.point3dC[ii],
						true,
						xAdd,
						dxfDataCross,
						rect2dCross,
						rect3dAll);
			}
			if (dataSetLayer.arrayListR4 != null) {
				saveDxfCross1(
						dataSetLayer.arrayListR4[ii],
						layerCross[4],
						dataSetLayer.point3dC[ii],
						false,
						xAdd,
						dxfDataCross,
						rect2dCross,
						rect3dAll);
			}
			
			if (dataSetLayer.arrayListL5 != null) {
				saveDxfCross1(
						dataSetLayer.arrayListL5[ii],
						layerCross[5],
						dataSetLayer.point3dC[ii],
						true,
						xAdd,
						dxfDataCross,
						rect2dCross,
						rect3dAll);
			}
			if (dataSetLayer.arrayListR5 != null) {
				saveDxfCross1(
						dataSetLayer.arrayListR5[ii],
						layerCross[5],
						dataSetLayer.point3dC[ii],
						false,
						xAdd,
						dxfDataCross,
						rect2dCross,
						rect3dAll);
			}
			if (dataSetLayer.arrayListL6 != null) {
				saveDxfCross1(
						dataSetLayer.arrayListL6[ii],
						layerCross[6],
						dataSetLayer.point3dC[ii],
						true,
						xAdd,
						dxfDataCross,
						rect2dCross,
						rect3dAll);
			}
			if (dataSetLayer.arrayListR6 != null) {
				saveDxfCross1(
						dataSetLayer.arrayListR6[ii],
						layerCross[6],
						dataSetLayer.point3dC[ii],
						false,
						xAdd,
						dxfDataCross,
						rect2dCross,
						rect3dAll);
			}
			
			if (dataSetLayer.arrayListL7 != null) {
				saveDxfCross1(
						dataSetLayer.arrayListL7[ii],
						layerCross[7],
						dataSetLayer.point3dC[ii],
						true,
						xAdd,
						dxfDataCross,
						rect2dCross,
						rect3dAll);
			}
			if (dataSetLayer.arrayListR7 != null) {
				saveDxfCross1(
						dataSetLayer.arrayListR7[ii],
						layerCross[7],
						dataSetLayer.point3dC[ii],
						false,
						xAdd,
						dxfDataCross,
						rect2dCross,
						rect3dAll);
			}
			if (dataSetLayer.arrayListL8 != null) {
				saveDxfCross1(
						dataSetLayer.arrayListL8[ii],
						layerCross[8],
						dataSetLayer.point3dC[ii],
						true,
						xAdd,
						dxfDataCross,
						rect2dCross,
						rect3dAll);
			}
			if (dataSetLayer.arrayListR8 != null) {
				saveDxfCross1(
						dataSetLayer.arrayListR8[ii],
						layerCross[8],
						dataSetLayer.point3dC[ii],
						false,
						xAdd,
						dxfDataCross,
						rect2dCross,
						rect3dAll);
			}
			
			if (dataSetLayer.arrayListL9 != null) {
				saveDxfCross1(
						dataSetLayer.arrayListL9[ii],
						layerCross[9],
						dataSetLayer.point3dC[ii],
						true,
						xAdd,
						dxfDataCross,
						rect2dCross,
						rect3dAll);
			}
			if (dataSetLayer.arrayListR9 != null) {
				saveDxfCross1(
						dataSetLayer.arrayListR9[ii],
						layerCross[9],
						dataSetLayer.point3dC[ii],
						false,
						xAdd,
						dxfDataCross,
						rect2dCross,
						rect3dAll);
			}
			if (dataSetLayer.arrayListL10 != null) {
				saveDxfCross1(
						dataSetLayer.arrayListL10[ii],
						layerCross[10],
						dataSetLayer.point3dC[ii],
						true,
						xAdd,
						dxfDataCross,
						rect2dCross,
						rect3dAll);
			}
			if (dataSetLayer.arrayListR10 != null) {
				saveDxfCross1(
						dataSetLayer.arrayListR10[ii],
						layerCross[10],
						dataSetLayer.point3dC[ii],
						false,
						xAdd,
						dxfDataCross,
						rect2dCross,
						rect3dAll);
			}
			
			if (dataSetLayer.arrayListL11 != null) {
				saveDxfCross1(
						dataSetLayer.arrayListL11[ii],
						layerCross[11],
						dataSetLayer.point3dC[ii],
						true,
						xAdd,
						dxfDataCross,
						rect2dCross,
						rect3dAll);
			}
			if (dataSetLayer.arrayListR11 != null) {
				saveDxfCross1(
						dataSetLayer.arrayListR11[ii],
						layerCross[11],
						dataSetLayer.point3dC[ii],
						false,
						xAdd,
						dxfDataCross,
						rect2dCross,
						rect3dAll);
			}
			if (dataSetLayer.arrayListL12 != null) {
				saveDxfCross1(
						dataSetLayer.arrayListL12[ii],
						layerCross[12],
						dataSetLayer.point3dC[ii],
						true,
						xAdd,
						dxfDataCross,
						rect2dCross,
						rect3dAll);
			}
			if (dataSetLayer.arrayListR12 != null) {
				saveDxfCross1(
						dataSetLayer.arrayListR12[ii],
						layerCross[12],
						dataSetLayer.point3dC[ii],
						false,
						xAdd,
						dxfDataCross,
						rect2dCross,
						rect3dAll);
			}
			
			if (dataSetLayer.arrayListL13 != null) {
				saveDxfCross1(
						dataSetLayer.arrayListL13[ii],
						layerCross[13],
						dataSetLayer.point3dC[ii],
						true,
						xAdd,
						dxfDataCross,
						rect2dCross,
						rect3dAll);
			}
			if (dataSetLayer.arrayListR13 != null) {
				saveDxfCross1(
						dataSetLayer.arrayListR13[ii],
						layerCross[13],
						dataSetLayer.point3dC[ii],
						false,
						xAdd,
						dxfDataCross,
						rect2dCross,
						rect3dAll);
			}
			if (dataSetLayer.arrayListL14 != null) {
				saveDxfCross1(
						dataSetLayer.arrayListL14[ii],
						layerCross[14],
						dataSetLayer.point3dC[ii],
						true,
						xAdd,
						dxfDataCross,
						rect2dCross,
						rect3dAll);
			}
			if (dataSetLayer.arrayListR14 != null) {
				saveDxfCross1(
						dataSetLayer.arrayListR14[ii],
						layerCross[14],
						dataSetLayer.point3dC[ii],
						false,
						xAdd,
						dxfDataCross,
						rect2dCross,
						rect3dAll);
			}

			// A station with nothing draped gets no centre line or label and does not move xAdd,
			// so the next station takes its place.
			if (rect2dCross.isValid()) {
				// 中心線を描く
				dxfDataCross.addLine(xAdd, rect2dCross.minY, 0.0, xAdd, rect2dCross.maxY, 0.0, "0", 256, null);
				int station = laserSectionSaveDialog.isStartStation0() ? 0 : 1;
				dxfDataCross.addText("No."  + (karyu ? ii + station : -ii - 1), "STANDARD", xAdd, rect2dCross.minY - 10, 0, TEXT_HEIGHT_CROSS, TEXT_HEIGHT_CROSS, 0.0, false, "0", 256);
				// The next station starts one full cross width plus the dialog spacing further
				// right; lengthCross 50 and spacing 20 move xAdd from 0 to 120. This uses
				// lengthCross for type 2 as well.
				xAdd += (lengthCross * 2) + spaceCross;
			}
		}
		// A drawing with no polylines is not written.
		if (dxfDataCross.getPolylineArray() == null) {
			return;
		}
		// Recomputes the drawing extent from its contents before writing.
		dxfDataCross.updateDataRect();
		LandReport landReport = appMediator.getLandReport();
		if (dxfDataCross.writeToFile(fileDst.getAbsolutePath(), null, false, landReport)) {
			landReport.reportSave(fileDst);
		}
	}
	
	/**
	 * Converts one list of draped cross profiles to drawing coordinates: x is xAdd plus or minus
	 * the plan distance of each vertex from the station centre, y is its elevation, and z is 0.
	 * Both extents passed in are widened; an empty list draws nothing.
	 */
	private void saveDxfCross1(ArrayList arrayList, String layerName, Point3d point3dCenter, boolean left, double xAdd, DXFData dxfDataCross, Rect2d rect2dCross, Rect3d rect3dAll) {
		int size = arrayList.size();
		if (size == 0) {
			return;
		}
		for (int ii = 0; ii < size; ii++) {
			Polyline3d polyline3d = (Polyline3d) arrayList.get(ii);
			int number = polyline3d.size();
			double[] xx = polyline3d.getX();
			double[] yy = polyline3d.getY();
			double[] zz = polyline3d.getZ();
			Polyline3d polyline3dAdd = new Polyline3d(number);
			for (int jj = 0; jj < number; jj++) {
				// The distance is unsigned, so the side comes only from the left flag. A left
				// vertex at plan offset (3, 4) from the centre, with elevation 12.0 and xAdd 120,
				// becomes (115, 12.0).
				double dx = xx[jj] - point3dCenter.x;
				double dy = yy[jj] - point3dCenter.y;
				double distance = Math.sqrt(dx * dx + dy * dy);
				polyline3dAdd.add(xAdd + (left ? -distance : distance), zz[jj], 0.0);
			}
			dxfDataCross.addPolyline(polyline3dAdd, layerName);
			rect3dAll.expand(polyline3dAdd, true);
			rect2dCross.expand(polyline3dAdd);
		}
	}

	/**
	 * Writes "縦断_<layer>.dxf". Each slot's draped centre pieces are ordered from the centre start
	 * and drawn against chainage, and each piece is also written to a CSV file. Each station then
	 * gets a vertical line over the range of slot elevations, a number, and the elevation of slot
	 * 1.
	 */
	private void saveDxfVert0(DataSetLayer dataSetLayer, File folder, boolean karyu) {
		File fileDst = new File(folder, "縦断_" + dataSetLayer.layerName + ".dxf");
		Rect3d rect3dAll = new Rect3d();
		DXFData dxfDataVer = new DXFData(rect3dAll, fileDst.getName(), fileDst.getAbsolutePath());
		dxfDataVer.addLayer(layerVertical[0], COLOR_VERT_0, 0);
		dxfDataVer.addLayer(layerVertical[1], COLOR_VERT_1, 0);
		dxfDataVer.addLayer(layerVertical[2], COLOR_VERT_2, 0);
		dxfDataVer.addLayer(layerVertical[3], COLOR_VERT_3, 0);
		dxfDataVer.addLayer(layerVertical[4], COLOR_VERT_4, 0);
		dxfDataVer.addLayer(layerVertical[5], COLOR_VERT_5, 0);
		dxfDataVer.addLayer(layerVertical[6], COLOR_VERT_6, 0);
		dxfDataVer.addLayer(layerVertical[7], COLOR_VERT_7, 0);
		dxfDataVer.addLayer(layerVertical[8], COLOR_VERT_8, 0);
		dxfDataVer.addLayer(layerVertical[9], COLOR_VERT_9, 0);
		dxfDataVer.addLayer(layerVertical[10], COLOR_VERT_10, 0);
		dxfDataVer.addLayer(layerVertical[11], COLOR_VERT_11, 0);
		dxfDataVer.addLayer(layerVertical[12], COLOR_VERT_12, 0);
		dxfDataVer.addLayer(layerVertical[13], COLOR_VERT_13, 0);
		dxfDataVer.addLayer(layerVertical[14], COLOR_VERT_14, 0);
		dxfDataVer.addLayer(LAYER_ALTI_1, COLOR_ALTI_1, 0);
		dxfDataVer.addLayer(LAYER_NAME_SECTION_POSITION, COLOR_SECTION_POSITION, 0);
		int numberCL = dataSetLayer.polyline2dC.size();
		double[] xx = dataSetLayer.polyline2dC.getX();
		double[] yy = dataSetLayer.polyline2dC.getY();
		// Plan start and end of the centre line, used to orient the draped pieces.
		double startX = xx[0];
		double startY = yy[0];
		double endX = xx[numberCL - 1];
		double endY = yy[numberCL - 1];

		// Extent of the ordered pieces in plan coordinates. Its minZ is the lowest elevation
		// across all slots, where the section-position lines end.
		Rect3d rect3dPos = new Rect3d();
		// Null when a slot has no draped centre pieces, in which case that slot draws nothing.
		Polyline3d[] polyline3dVer0 = getVerticalPolyline3d(dataSetLayer.arrayListC0, startX, startY, endX, endY);
		Polyline3d[] polyline3dVer1 = getVerticalPolyline3d(dataSetLayer.arrayListC1, startX, startY, endX, endY);
		Polyline3d[] polyline3dVer2 = getVerticalPolyline3d(dataSetLayer.arrayListC2, startX, startY, endX, endY);
		Polyline3d[] polyline3dVer3 = getVerticalPolyline3d(dataSetLayer.arrayListC3, startX, startY, endX, endY);
		Polyline3d[] polyline3dVer4 = getVerticalPolyline3d(dataSetLayer.arrayListC4, startX, startY, endX, endY);
		Polyline3d[] polyline3dVer5 = getVerticalPolyline3d(dataSetLayer.arrayListC5, startX, startY, endX, endY);
		Polyline3d[] polyline3dVer6 = getVerticalPolyline3d(dataSetLayer.arrayListC6, startX, startY, endX, endY);
		Polyline3d[] polyline3dVer7 = getVerticalPolyline3d(dataSetLayer.arrayListC7, startX, startY, endX, endY);
		Polyline3d[] polyline3dVer8 = getVerticalPolyline3d(dataSetLayer.arrayListC8, startX, startY, endX, endY);
		Polyline3d[] polyline3dVer9 = getVerticalPolyline3d(dataSetLayer.arrayListC9, startX, startY, endX, endY);
		Polyline3d[] polyline3dVer10 = getVerticalPolyline3d(dataSetLayer.arrayListC10, startX, startY, endX, endY);
		Polyline3d[] polyline3dVer11 = getVerticalPolyline3d(dataSetLayer.arrayListC11, startX, startY, endX, endY);
		Polyline3d[] polyline3dVer12 = getVerticalPolyline3d(dataSetLayer.arrayListC12, startX, startY, endX, endY);
		Polyline3d[] polyline3dVer13 = getVerticalPolyline3d(dataSetLayer.arrayListC13, startX, startY, endX, endY);
		Polyline3d[] polyline3dVer14 = getVerticalPolyline3d(dataSetLayer.arrayListC14, startX, startY, endX, endY);
		if (polyline3dVer0 != null) {
			saveDxfVert1(polyline3dVer0, dataSetLayer.polyline2dC, layerVertical[0], COLOR_VERT_0, fileDst, dxfDataVer, rect3dAll);
			rect3dPos.expand(polyline3dVer0, true);
		}
		if (polyline3dVer1 != null) {
			saveDxfVert1(polyline3dVer1, dataSetLayer.polyline2dC, layerVertical[1], COLOR_VERT_1, fileDst, dxfDataVer, rect3dAll);
			rect3dPos.expand(polyline3dVer1, true);
		}
		if (polyline3dVer2 != null) {
			saveDxfVert1(polyline3dVer2, dataSetLayer.polyline2dC, layerVertical[2], COLOR_VERT_2, fileDst, dxfDataVer, rect3dAll);
			rect3dPos.expand(polyline3dVer2, true);
		}
		if (polyline3dVer3 != null) {
			saveDxfVert1(polyline3dVer3, dataSetLayer.polyline2dC, layerVertical[3], COLOR_VERT_3, fileDst, dxfDataVer, rect3dAll);
			rect3dPos.expand(polyline3dVer3, true);
		}
		if (polyline3dVer4 != null) {
			saveDxfVert1(polyline3dVer4, dataSetLayer.polyline2dC, layerVertical[4], COLOR_VERT_4, fileDst, dxfDataVer, rect3dAll);
			rect3dPos.expand(polyline3dVer4, true);
		}
		if (polyline3dVer5 != null) {
			saveDxfVert1(polyline3dVer5, dataSetLayer.polyline2dC, layerVertical[5], COLOR_VERT_5, fileDst, dxfDataVer, rect3dAll);
			rect3dPos.expand(polyline3dVer5, true);
		}
		if (polyline3dVer6 != null) {
			saveDxfVert1(polyline3dVer6, dataSetLayer.polyline2dC, layerVertical[6], COLOR_VERT_6, fileDst, dxfDataVer, rect3dAll);
			rect3dPos.expand(polyline3dVer6, true);
		}
		if (polyline3dVer7 != null) {
			saveDxfVert1(polyline3dVer7, dataSetLayer.polyline2dC, layerVertical[7], COLOR_VERT_7, fileDst, dxfDataVer, rect3dAll);
			rect3dPos.expand(polyline3dVer7, true);
		}
		if (polyline3dVer8 != null) {
			saveDxfVert1(polyline3dVer8, dataSetLayer.polyline2dC, layerVertical[8], COLOR_VERT_8, fileDst, dxfDataVer, rect3dAll);
			rect3dPos.expand(polyline3dVer8, true);
		}
		if (polyline3dVer9 != null) {
			saveDxfVert1(polyline3dVer9, dataSetLayer.polyline2dC, layerVertical[9], COLOR_VERT_9, fileDst, dxfDataVer, rect3dAll);
			rect3dPos.expand(polyline3dVer9, true);
		}
		if (polyline3dVer10 != null) {
			saveDxfVert1(polyline3dVer10, dataSetLayer.polyline2dC, layerVertical[10], COLOR_VERT_10, fileDst, dxfDataVer, rect3dAll);
			rect3dPos.expand(polyline3dVer10, true);
		}
		if (polyline3dVer11 != null) {
			saveDxfVert1(polyline3dVer11, dataSetLayer.polyline2dC, layerVertical[11], COLOR_VERT_11, fileDst, dxfDataVer, rect3dAll);
			rect3dPos.expand(polyline3dVer11, true);
		}
		if (polyline3dVer12 != null) {
			saveDxfVert1(polyline3dVer12, dataSetLayer.polyline2dC, layerVertical[12], COLOR_VERT_12, fileDst, dxfDataVer, rect3dAll);
			rect3dPos.expand(polyline3dVer12, true);
		}
		if (polyline3dVer13 != null) {
			saveDxfVert1(polyline3dVer13, dataSetLayer.polyline2dC, layerVertical[13], COLOR_VERT_13, fileDst, dxfDataVer, rect3dAll);
			rect3dPos.expand(polyline3dVer13, true);
		}
		if (polyline3dVer14 != null) {
			saveDxfVert1(polyline3dVer14, dataSetLayer.polyline2dC, layerVertical[14], COLOR_VERT_14, fileDst, dxfDataVer, rect3dAll);
			rect3dPos.expand(polyline3dVer14, true);
		}

		// Station pass. point3dPos is reused: x and y come from the station chainage, z from each
		// slot's draped centre pieces.
		Point3d point3dPos = new Point3d();
		Polyline2d polyline2dCenter = dataSetLayer.polyline2dC;
		double lengthAll = polyline2dCenter.getLength();
		
		int count = dataSetLayer.distance.length;
		for (int ii = 0; ii < count; ii++) {
			double distance = dataSetLayer.distance[ii];
			if (distance > lengthAll) {
				break;
			}
			if (!Geom2d.getPointDistance(
					polyline2dCenter.size(),
					polyline2dCenter.getX(),
					polyline2dCenter.getY(),
					distance)) {
				break;
			}
			point3dPos.x = Geom2d.intersectionX;
			point3dPos.y = Geom2d.intersectionY;
			// With min starting at +infinity and max at -infinity, altiMin > altiMax holds exactly
			// when no slot gave an elevation.
			double altiMin = Double.POSITIVE_INFINITY;
			double altiMax = Double.NEGATIVE_INFINITY;
			double altiLine = Double.NEGATIVE_INFINITY;
			double[] altiSet = Geom3d.createDoulbeArray(OPEN_FOLDER_SIZE);
			for (int jj = 0; jj < OPEN_FOLDER_SIZE; jj++) {
				ArrayList arrayList = getArrayListC(dataSetLayer, jj);
				if (arrayList != null && arrayList.size() > 0) {
					if (getElevOnPolyline(point3dPos, arrayList)) {
						altiSet[jj] = point3dPos.z;
						altiMin = point3dPos.z < altiMin ? point3dPos.z : altiMin;
						altiMax = point3dPos.z > altiMax ? point3dPos.z : altiMax;
						// Slot 1 is the slot whose elevation is written as text, together with the
						// dialog name of slot 1.
						if (jj == 1) {
							altiLine = point3dPos.z;
						}
					}
				}
			}
			// Stations without any elevation get no line or label.
			if (altiMin > altiMax) {
				continue;
			}
			// rect3dAll is the drawing extent, and its y axis is elevation here, so it is widened
			// to include the station line.
			if (altiMin < rect3dAll.minY) {
				rect3dAll.minY = altiMin;
			}
			if (altiMax > rect3dAll.maxY) {
				rect3dAll.maxY = altiMax;
			}
			// Line on layer "0" at the station chainage, spanning the lowest to the highest slot
			// elevation.
			dxfDataVer.addLine(distance, altiMin, 0.0, distance, altiMax, 0.0, "0", 256, null);
			// Second line from the lowest slot elevation to the lowest elevation of all drawn
			// pieces, on the section-position layer; skipped when the pieces have no valid z
			// range.
			if (rect3dPos.isValidZ()) {
				dxfDataVer.addLine(distance, altiMin, 0.0, distance, rect3dPos.minZ, 0.0, LAYER_NAME_SECTION_POSITION, 256, null);
			}
			int station = laserSectionSaveDialog.isStartStation0() ? 0 : 1;
			// Station number one unit above the highest elevation, using the same numbering rule
			// as the plan drawing.
			dxfDataVer.addText("" + (karyu ? ii + station : -ii - 1), "STANDARD", distance, altiMax + 1, 0.0, TEXT_HEIGHT_VERT, TEXT_HEIGHT_VERT, 0.0, false, "0", 256);
			// A null name for slot 1 becomes empty, which gives text such as "12.345()".
			String nameDataSet = laserSectionSaveDialog.getName(1);
			if (nameDataSet == null) {
				nameDataSet = "";
			}
			// データ1の標高値を書き込む
			if (altiLine > -999.0) {
				// altiLine stays at -infinity when slot 1 gave nothing, so this text appears only
				// for stations with a slot 1 elevation. It is written with three decimals and the
				// slot name in brackets, two units above the station number.
				dxfDataVer.addText(Fmt.fmt(altiLine, DECIMAL_PLACE) + "(" + nameDataSet + ")", "STANDARD", distance, altiMax + 3, 0.0, TEXT_HEIGHT_VERT, TEXT_HEIGHT_VERT, 0.0, false, LAYER_ALTI_1, 256);
			}
		}
		if (dxfDataVer.getPolylineArray() == null) {
			return;
		}
		dxfDataVer.updateDataRect();
		LandReport landReport = appMediator.getLandReport();
		if (dxfDataVer.writeToFile(fileDst.getAbsolutePath(), null, false, landReport)) {
			landReport.reportSave(fileDst);
		}
	}

	/**
	 * Converts ordered draped pieces to chainage-versus-elevation polylines, adds them to the
	 * layer, widens rect3dAll, and writes one CSV per piece numbered by its position in the array.
	 */
	private void saveDxfVert1(Polyline3d[] polyline3dBase, Polyline2d polyline2dCenter, String layerName, int colorLayer, File dxfFile, DXFData dxfDataVer, Rect3d rect3dAll) {
		Polyline3d[] polyline3dVer = new Polyline3d[polyline3dBase.length];
		for (int ii = 0; ii < polyline3dBase.length; ii++) {
			int number = polyline3dBase[ii].size();
			double[] xx = polyline3dBase[ii].getX();
			double[] yy = polyline3dBase[ii].getY();
			double[] zz = polyline3dBase[ii].getZ();
			polyline3dVer[ii] = new Polyline3d(number);
			double xS = 0.0;
			// The first vertex is placed at its chainage on the centre line, found by
			// Geom2d.getDistanceOn and read from the static distance1. If that call fails, the
			// piece starts at chainage 0.
			if (Geom2d.getDistanceOn(
					polyline2dCenter.size(),
					polyline2dCenter.getX(),
					polyline2dCenter.getY(),
					xx[0],
					yy[0],
					true)) {
				xS = Geom2d.distance1;
			}
			polyline3dVer[ii].add(xS, zz[0], 0.0);
			// Each later vertex adds its own plan segment length, so x follows the piece's path
			// rather than the centre line. A first vertex at chainage 40 and a next vertex 3 east
			// and 4 north of it give x values 40 and 45.
			for (int jj = 0, kk = 1; kk < number; jj++, kk++) {
				double dx = xx[kk] - xx[jj];
				double dy = yy[kk] - yy[jj];
				xS += Math.sqrt(dx * dx + dy * dy);
				polyline3dVer[ii].add(xS, zz[kk], 0.0);
			}
		}
		// saveDxfVert0 has already added this layer, so this normally does nothing.
		if (!dxfDataVer.hasDxfLayer(layerName)) {
			dxfDataVer.addLayer(layerName, colorLayer, 0);
		}
		for (int ii = 0; ii < polyline3dVer.length; ii++) {
			dxfDataVer.addPolyline(polyline3dVer[ii], layerName);
		}
		rect3dAll.expand(polyline3dVer, true);

		// The CSV serial is the index in the ordered array, so the first piece after ordering gets
		// 0.
		for (int ii = 0; ii < polyline3dVer.length; ii++) {
			saveCsvVert(dxfFile, layerName, ii, polyline3dVer[ii]);
		}
	}
	
	/**
	 * Writes one profile as CSV next to the drawing, with header "距離,標高値" and rows of x and y to
	 * three decimals; for profiles built by saveDxfVert1 these are chainage and elevation. A
	 * failure to open the file becomes a report warning.
	 */
	private void saveCsvVert(File dxfFile, String layerName, int serial, Polyline3d polyline3d) {
		String layerNameShort = layerName;
		// Drops the prefix up to the first underscore: "VERTICAL_A" gives "A" and "VERTICAL_A_B"
		// gives "A_B". A name with no underscore after its first character is used whole.
		int index = layerName.indexOf("_");
		if (index > 0) {
			layerNameShort = layerName.substring(index + 1, layerName.length());
		}
		LandReport landReport = appMediator.getLandReport();
		
		File folder = dxfFile.getParentFile();
		String body = StringUtil.getBodyName(dxfFile.getName());
		String fileNameOut = body + "_" + layerNameShort;
		
		// For example, "縦断_River.dxf" with layer "VERTICAL_A" and serial 0 gives "縦断_River_A_"
		// followed by Fmt.fmtZero(0, 3) and ".csv".
		fileNameOut = fileNameOut + "_" + Fmt.fmtZero(serial, 3);
		File fileVer = new File(folder, fileNameOut + ".csv");
		try {
			// An existing file with this name is overwritten.
			FileOutputStream fos = new FileOutputStream(fileVer);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos); 
			ps.println("距離,標高値");
			int size = polyline3d.size();
			double[] xx = polyline3d.getX();
			double[] yy = polyline3d.getY();
			for (int ii = 0; ii < size; ii++) {
				ps.println(Fmt.fmt(xx[ii], DECIMAL_PLACE) + "," + Fmt.fmt(yy[ii], DECIMAL_PLACE));
			}
			ps.close();
			landReport.reportSave(fileVer);
		}
		catch (FileNotFoundException ee) {
			landReport.report(Reportable.WARNING, fileVer.getAbsolutePath() + "を保存のため開くことができません");
		}
		catch (IOException ee) {
			landReport.report(Reportable.WARNING, fileVer.getAbsolutePath() + "保存でエラーが発生しました");
		}
	}
	
	/**
	 * Sets point3D.z from the first polyline, in list order, on which
	 * Geom3d.getElevationOnPolyline finds the plan position; the value is read from the static
	 * Geom3d.elevation. Returns false when the list is empty or no polyline matches, leaving z
	 * unchanged.
	 */
	private boolean getElevOnPolyline(Point3d point3D, ArrayList arrayListXYZDistance) {
		int size = arrayListXYZDistance.size();
		if (size == 0) {
			return false;
		}
		for (int ii = 0; ii < size; ii++) {
			Polyline3d poly3dS = (Polyline3d) arrayListXYZDistance.get(ii);
			if (Geom3d.getElevationOnPolyline(
					point3D.x,
					point3D.y,
					poly3dS.size(),
					poly3dS.getX(),
					poly3dS.getY(),
					poly3dS.getZ(),
					true)) {
				point3D.z = Geom3d.elevation;
				return true;
			}
		}
		return false;	
	}
	
	/**
	 * Widens rect3dAll by every polyline in the list.
	 */
	private void expandRect3d(ArrayList arrayList, Rect3d rect3dAll) {
		int size = arrayList.size();
		for (int ii = 0; ii < size; ii++) {
			rect3dAll.expand((Polyline3d) arrayList.get(ii), true);
		}
	}
	
	/**
	 * Orders one slot's draped centre pieces so they run from the centre start. Returns null for
	 * an empty list and a single oriented copy for one piece. Otherwise the pieces are joined
	 * through a NetWork, each resulting path is oriented, and several paths are sorted from the
	 * start point.
	 */
	private Polyline3d[] getVerticalPolyline3d(ArrayList arrayList, double startX, double startY, double endX, double endY) {
		appMediator.getLandReport();
		int size = arrayList.size();
		if (size == 0) {
			return null;
		}
		if (size == 1) {
			// Cloned so that reversing it leaves the piece stored in the DataSetLayer list
			// unchanged.
			Polyline3d polyline3d = (Polyline3d) ((Polyline3d) arrayList.get(0)).clone();
			Point3d point3dStart = polyline3d.getFirstPoint();
			Point3d point3dEnd = polyline3d.getLastPoint();
			// A piece whose start meets the centre start, or whose end meets the centre end, keeps
			// its direction. One that meets them the other way round is reversed. Otherwise
			// Polyline3dUtil.reverseNearToPoint decides, using the centre start.
			if (Geom2d.isSame(point3dStart.x,point3dStart.y, startX, startY, true)
			||	Geom2d.isSame(point3dEnd.x,point3dEnd.y, endX, endY, true)) {
				// ok
			}
			else if (Geom2d.isSame(point3dStart.x,point3dStart.y, endX, endY, true)
			||	Geom2d.isSame(point3dEnd.x,point3dEnd.y, startX, startY, true)) {
				polyline3d.reverse();
			}
			else {
				Polyline3dUtil.reverseNearToPoint(polyline3d, startX, startY);
			}
			return Polyline3dUtil.singleToArray(polyline3d);
		}
		// The bounding box and total vertex count of all pieces size the NetWork.
		Rect2d rect2d = new Rect2d();
		int totalNumber = 0;
		for (int ii = 0; ii < size; ii++) {
			Polyline3d polyline3d = (Polyline3d) arrayList.get(ii);
			rect2d.expand(polyline3d);
			totalNumber += polyline3d.size();
			polyline3d.getLength3D();
		}
		NetWork netWork = new NetWork(rect2d, totalNumber, 30);
		for (int ii = 0; ii < size; ii++) {
			Polyline3d polyline3d = (Polyline3d) arrayList.get(ii);
			netWork.addLink(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(), polyline3d);
		}
		ArrayList arrayListNetPath = new ArrayList(size);
		// getAllPath fills the list with NetPath objects. Finding none is logged and gives null.
		netWork.getAllPath(arrayListNetPath);
		int size1 = arrayListNetPath.size();
		if (size1 == 0) {
			ErrorLog.println("LaserSectionSaveAction::getVerticalPolyline3d zero size1");
			return null;
		}
		if (size1 == 1) {
			Polyline3d polyline3d = ((NetPath) arrayListNetPath.get(0)).createPolyline3d();
			Point3d point3dStart = polyline3d.getFirstPoint();
			Point3d point3dEnd = polyline3d.getLastPoint();
			if (Geom2d.isSame(point3dStart.x,point3dStart.y, startX, startY, true)
			||	Geom2d.isSame(point3dEnd.x,point3dEnd.y, endX, endY, true)) {
				// ok
			}
			else if (Geom2d.isSame(point3dStart.x,point3dStart.y, endX, endY, true)
			||	Geom2d.isSame(point3dEnd.x,point3dEnd.y, startX, startY, true)) {
				polyline3d.reverse();
			}
			else {
				Polyline3dUtil.reverseNearToPoint(polyline3d, startX, startY);
			}
			polyline3d.getLength3D();
			return Polyline3dUtil.singleToArray(polyline3d);
		}
		// With several paths, each is oriented by the same rules and the array is ordered by
		// Polyline3dUtil.sortFromNear relative to the centre start.
		Chk.wrt("LaserSectionSaveAction::getVerticalPolyline3d size1=" + size1);
		Polyline3d[] polyline3dNet = new Polyline3d[size1];
		for (int ii = 0; ii < size1; ii++) {
			polyline3dNet[ii] = ((NetPath) arrayListNetPath.get(ii)).createPolyline3d();
			Point3d point3dStart = polyline3dNet[ii].getFirstPoint();
			Point3d point3dEnd = polyline3dNet[ii].getLastPoint();
			if (Geom2d.isSame(point3dStart.x,point3dStart.y, startX, startY, true)
			||	Geom2d.isSame(point3dEnd.x,point3dEnd.y, endX, endY, true)) {
				// ok
			}
			else if (Geom2d.isSame(point3dStart.x,point3dStart.y, endX, endY, true)
			||	Geom2d.isSame(point3dEnd.x,point3dEnd.y, startX, startY, true)) {
				polyline3dNet[ii].reverse();
			}
			else {
				Polyline3dUtil.reverseNearToPoint(polyline3dNet[ii], startX, startY);
			}
		}
		Polyline3dUtil.sortFromNear(polyline3dNet, startX, startY);
		return polyline3dNet;
	}
	
	/**
	 * Type 2 builder. Layers with more than one usable line or polyline supply reference lines,
	 * and layers with exactly one supply centre lines. Each centre line gets a station wherever a
	 * reference line crosses it, ordered by chainage.
	 */
	private DataSetLayer[] createDataSetLayer2(DXFData dxfData, CheckInfo checkInfoChecked) {
		DXFLayer[] dxfLayerArray = dxfData.getDxfLayer();
		if (dxfLayerArray == null) {
			appMediator.showWarningDialog(dxfData.getFileName() + "にデータがありません");
			return null;
		}
		ArrayList arrayList = new ArrayList(1000);
		// Every polyline and line of a layer is reduced by removeSamePoint and kept only if it has
		// a plan length.
		for (int ii = 0; ii < dxfLayerArray.length; ii++) {
			ArrayList arrayListPoly3d = new ArrayList(1000);
			DXFPolyline[] dxfPolylineArray = dxfLayerArray[ii].getPolylineArray();
			if (dxfPolylineArray != null) {
				for (int jj = 0; jj < dxfPolylineArray.length; jj++) {
					Polyline3d polyline3d = dxfPolylineArray[jj].getPolyline3d();
					polyline3d.removeSamePoint();
					if (polyline3d.getLength2D() > 0.0) {
						arrayListPoly3d.add(polyline3d);
					}
				}
			}
			DXFLine[] dxfLineArray = dxfLayerArray[ii].getLineArray();
			if (dxfLineArray != null) {
				for (int jj = 0; jj < dxfLineArray.length; jj++) {
					Polyline3d polyline3d = new Polyline3d(2);
					polyline3d.add(dxfLineArray[jj].getInitX(), dxfLineArray[jj].getInitY(), dxfLineArray[jj].getInitZ());
					polyline3d.add(dxfLineArray[jj].getTermX(), dxfLineArray[jj].getTermY(), dxfLineArray[jj].getTermZ());
					polyline3d.removeSamePoint();
					if (polyline3d.getLength2D() > 0.0) {
						arrayListPoly3d.add(polyline3d);
					}
				}
			}
			// Only layers with at least two usable pieces contribute reference lines, so a
			// centre-line layer, which has exactly one, never does.
			if (arrayListPoly3d.size() > 1) {
				arrayList.addAll(arrayListPoly3d);
			}
		}
		int size = arrayList.size();
		// Finding no reference lines stops the run with a warning.
		if (size == 0) {
			appMediator.showWarningDialog(dxfData.getFileName() + "に複数のライン・ポリラインをもつレイヤがありません");
			return null;
		}
		Object[] array = arrayList.toArray();
		Polyline3d[] polyline3dRef = new Polyline3d[size];
		System.arraycopy(array, 0, polyline3dRef, 0, size);
		ArrayList arrayListLayer = new ArrayList(1000);
		// A second pass over the same layers picks centre lines by the type 1 rule plus a positive
		// length. Layer-name handling, including the _REVERSE marker, happens in the DataSetLayer
		// constructor.
		for (int ii = 0; ii < dxfLayerArray.length; ii++) {
			DataSetLayer dataSetLayer = null;
			int size01 = dxfLayerArray[ii].getCountPolyline();
			int size02 = dxfLayerArray[ii].getCountLine();
			if ((size01 == 1 && size02 == 0) || (size01 == 0 && size02 == 1)) {
				Polyline3d polyline3d = dxfLayerArray[ii].createPolylineFirst();
				if (polyline3d != null) {
					Polyline2d polyline2d = new Polyline2d(
							polyline3d.size(),
							polyline3d.getX(),
							polyline3d.getY());
					polyline2d.removeSamePoint(true);
					if (polyline2d.getLength() > 0.0) {
						dataSetLayer = (new DataSetLayer(dxfLayerArray[ii].getLayerName(), polyline2d));
					}
				}
			}
			if (dataSetLayer != null) {
				ArrayList arrayListTemp = new ArrayList(100);
				ArrayList arrayListInt = new ArrayList(100);
				// Each reference line is tested once, and Geom2d.getIntersection reports a single
				// crossing point through its static fields. A reference line that crosses a centre
				// line twice therefore yields at most one station.
				for (int jj = 0; jj < polyline3dRef.length; jj++) {
					if (Geom2d.getIntersection(
							dataSetLayer.polyline2dC.size(),
							dataSetLayer.polyline2dC.getX(),
							dataSetLayer.polyline2dC.getY(),
							polyline3dRef[jj].size(),
							polyline3dRef[jj].getX(),
							polyline3dRef[jj].getY())) {
						double xx = Geom2d.intersectionX;
						double yy = Geom2d.intersectionY;
						arrayListInt.add(new Point2d(xx, yy));
						if (Geom2d.getDistanceOn(
								dataSetLayer.polyline2dC.size(),
								dataSetLayer.polyline2dC.getX(),
								dataSetLayer.polyline2dC.getY(),
								xx,
								yy,
								true)) {
							// The crossing's chainage on the centre line is the sort key. A
							// crossing whose chainage cannot be found is dropped.
							arrayListTemp.add(new SortDouble(Geom2d.distance1, polyline3dRef[jj]));
						}
					}
				}
				int sizeSort = arrayListTemp.size();
				// A centre line crossed by no reference line gets no DataSetLayer and is left out
				// of all output.
				if (sizeSort == 0) {
					Chk.wrt("LaserSectionSaveAction::createDataSetLayer2 sizeSort=" + sizeSort);
					continue;
				}
				Object[] arraySort = arrayListTemp.toArray();
				// Arrays.sort uses the natural order of SortDouble, which is what orders the
				// stations by chainage.
				Arrays.sort(arraySort);
				double[] distance = new double[arraySort.length];
				Polyline3d[] polyline3d = new Polyline3d[arraySort.length];
				for (int jj = 0; jj < arraySort.length; jj++) {
					distance[jj] = ((SortDouble) arraySort[jj]).getValue();
					polyline3d[jj] = (Polyline3d) ((SortDouble) arraySort[jj]).getObject();
				}
				setCrossSectionSegment2(dataSetLayer, distance, polyline3d);
				arrayListLayer.add(dataSetLayer);
			}
		}
		int sizeLayer = arrayListLayer.size();
		// If no centre line has a crossing, the run stops with a warning.
		if (sizeLayer == 0) {
			appMediator.showWarningDialog(dxfData.getFileName() + "に一本のライン・ポリラインをもつレイヤがありません");
			return null;
		}
		Object[] arrayLayer = arrayListLayer.toArray();
		DataSetLayer[] dataSetLayer = new DataSetLayer[sizeLayer];
		System.arraycopy(arrayLayer, 0, dataSetLayer, 0, sizeLayer);
		return dataSetLayer;
	}
	
	/**
	 * Builds type 2 station data. For each sorted crossing, the station point is found by
	 * chainage, the reference line is clipped at it into two pieces, and the pieces are assigned
	 * to left and right by the side of the centre line on which each piece's last point lies.
	 * Per-station storage is then allocated as in setCrossSectionSegment1.
	 */
	private void setCrossSectionSegment2(DataSetLayer dataSetLayer, double[] distance, Polyline3d[] polyline3d) {
		Polyline2d polyline2d = dataSetLayer.polyline2dC;
		polyline2d.getLength();
		Polyline2d[] polyline2dL = new Polyline2d[distance.length];
		Polyline2d[] polyline2dR = new Polyline2d[distance.length];
		Point3d[] point3dC = new Point3d[distance.length];
		int built = 0;
		
		for (int ii = 0; ii < distance.length; ii++) {
			double distanceTemp = distance[ii];
			if (!Geom2d.getPointDistance(
					polyline2d.size(),
					polyline2d.getX(),
					polyline2d.getY(),
					distanceTemp)) {
				ErrorLog.println("LaserSectionSaveAction::setCrossSectionSegment2 fall getPointDistance");
				break;
			}
			// 求まった点
			double xx = Geom2d.intersectionX;
			double yy = Geom2d.intersectionY;
			// Two copies of the reference line, one reversed, so that clipping each at the station
			// point can give one part from each direction.
			Polyline2d polyline2dTemp0 = new Polyline2d(polyline3d[ii].size(), polyline3d[ii].getX(), polyline3d[ii].getY());
			Polyline2d polyline2dTemp1 = new Polyline2d(polyline3d[ii].size(), polyline3d[ii].getX(), polyline3d[ii].getY());
			polyline2dTemp1.reverse();
			if (!polyline2dTemp0.clipOff(xx, yy, true, false)) {
				ErrorLog.println("LaserSectionSaveAction::setCrossSectionSegment2 fail clip 0");
				break;
			}
			if (!polyline2dTemp1.clipOff(xx, yy, true, false)) {
				ErrorLog.println("LaserSectionSaveAction::setCrossSectionSegment2 fail clip 1");
				break;
			}
			polyline2dTemp0.reverse();
			polyline2dTemp1.reverse();
			// After the second reverse, the last point of each piece is the point whose side is
			// tested.
			Point2d point2dZero = polyline2dTemp0.getLastPoint();
			Point2d point2dOne = polyline2dTemp1.getLastPoint();
			
			// Geom2d.getSidePolyline returns 1 for the left and 2 for the right of the centre
			// line.
			int sideZero = Geom2d.getSidePolyline(
					point2dZero.x,
					point2dZero.y,
					polyline2d.size(),
					polyline2d.getX(),
					polyline2d.getY(),
					true);
			int sideOne = Geom2d.getSidePolyline(
					point2dOne.x,
					point2dOne.y,
					polyline2d.size(),
					polyline2d.getX(),
					polyline2d.getY(),
					true);
			
			// 1: 左側、2: 右側
			if (sideZero == 1  || sideOne == 2) {
				// The first test that places a piece decides. If piece 0 is on the left or piece 1
				// on the right, piece 0 is the left cross line; if piece 1 is on the left or piece
				// 0 on the right, the two swap.
				polyline2dL[ii] = polyline2dTemp0;
				polyline2dR[ii] = polyline2dTemp1;
			}
			else if (sideOne == 1  || sideZero == 2) {
				polyline2dL[ii] = polyline2dTemp1;
				polyline2dR[ii] = polyline2dTemp0;
			}
			else {
				// When neither last point can be placed, the layout stops here; the trim below
				// drops this and every later station.
				ErrorLog.println("LaserSectionSaveAction::setCrossSectionSegment2 fail side");
				break;
			}
			point3dC[ii] = new Point3d(xx,yy, -999.0);
			built++;
		}
		// Arrays are cut to the stations built, keeping point, chainage and cross lines aligned by
		// index.
		point3dC = Arrays.copyOf(point3dC, built);
		distance = Arrays.copyOf(distance, built);
		dataSetLayer.polyline2dL = Arrays.copyOf(polyline2dL, built);
		dataSetLayer.polyline2dR = Arrays.copyOf(polyline2dR, built);
		dataSetLayer.point3dC = point3dC;
		
		dataSetLayer.altitude0 = Geom3d.createDoulbeArray(point3dC.length);
		dataSetLayer.altitude1 = Geom3d.createDoulbeArray(point3dC.length);
		dataSetLayer.altitude2 = Geom3d.createDoulbeArray(point3dC.length);
		dataSetLayer.altitude3 = Geom3d.createDoulbeArray(point3dC.length);
		dataSetLayer.altitude4 = Geom3d.createDoulbeArray(point3dC.length);
		dataSetLayer.altitude5 = Geom3d.createDoulbeArray(point3dC.length);
		dataSetLayer.altitude6 = Geom3d.createDoulbeArray(point3dC.length);
		dataSetLayer.altitude7 = Geom3d.createDoulbeArray(point3dC.length);
		dataSetLayer.altitude8 = Geom3d.createDoulbeArray(point3dC.length);
		dataSetLayer.altitude9 = Geom3d.createDoulbeArray(point3dC.length);
		dataSetLayer.altitude10 = Geom3d.createDoulbeArray(point3dC.length);
		dataSetLayer.altitude11 = Geom3d.createDoulbeArray(point3dC.length);
		dataSetLayer.altitude12 = Geom3d.createDoulbeArray(point3dC.length);
		dataSetLayer.altitude13 = Geom3d.createDoulbeArray(point3dC.length);
		dataSetLayer.altitude14 = Geom3d.createDoulbeArray(point3dC.length);

		// The same per-station lists as type 1, sized by the trimmed chainage array.
		dataSetLayer.arrayListL0 = new ArrayList[distance.length];
		dataSetLayer.arrayListL1 = new ArrayList[distance.length];
		dataSetLayer.arrayListL2 = new ArrayList[distance.length];
		dataSetLayer.arrayListL3 = new ArrayList[distance.length];
		dataSetLayer.arrayListL4 = new ArrayList[distance.length];
		dataSetLayer.arrayListL5 = new ArrayList[distance.length];
		dataSetLayer.arrayListL6 = new ArrayList[distance.length];
		dataSetLayer.arrayListL7 = new ArrayList[distance.length];
		dataSetLayer.arrayListL8 = new ArrayList[distance.length];
		dataSetLayer.arrayListL9 = new ArrayList[distance.length];
		dataSetLayer.arrayListL10 = new ArrayList[distance.length];
		dataSetLayer.arrayListL11 = new ArrayList[distance.length];
		dataSetLayer.arrayListL12 = new ArrayList[distance.length];
		dataSetLayer.arrayListL13 = new ArrayList[distance.length];
		dataSetLayer.arrayListL14 = new ArrayList[distance.length];
		dataSetLayer.arrayListR0 = new ArrayList[distance.length];
		dataSetLayer.arrayListR1 = new ArrayList[distance.length];
		dataSetLayer.arrayListR2 = new ArrayList[distance.length];
		dataSetLayer.arrayListR3 = new ArrayList[distance.length];
		dataSetLayer.arrayListR4 = new ArrayList[distance.length];
		dataSetLayer.arrayListR5 = new ArrayList[distance.length];
		dataSetLayer.arrayListR6 = new ArrayList[distance.length];
		dataSetLayer.arrayListR7 = new ArrayList[distance.length];
		dataSetLayer.arrayListR8 = new ArrayList[distance.length];
		dataSetLayer.arrayListR9 = new ArrayList[distance.length];
		dataSetLayer.arrayListR10 = new ArrayList[distance.length];
		dataSetLayer.arrayListR11 = new ArrayList[distance.length];
		dataSetLayer.arrayListR12 = new ArrayList[distance.length];
		dataSetLayer.arrayListR13 = new ArrayList[distance.length];
		dataSetLayer.arrayListR14 = new ArrayList[distance.length];
		for (int ii = 0; ii < distance.length; ii++) {
			dataSetLayer.arrayListL0[ii] = new ArrayList(100);
			dataSetLayer.arrayListL1[ii] = new ArrayList(100);
			dataSetLayer.arrayListL2[ii] = new ArrayList(100);
			dataSetLayer.arrayListL3[ii] = new ArrayList(100);
			dataSetLayer.arrayListL4[ii] = new ArrayList(100);
			dataSetLayer.arrayListL5[ii] = new ArrayList(100);
			dataSetLayer.arrayListL6[ii] = new ArrayList(100);
			dataSetLayer.arrayListL7[ii] = new ArrayList(100);
			dataSetLayer.arrayListL8[ii] = new ArrayList(100);
			dataSetLayer.arrayListL9[ii] = new ArrayList(100);
			dataSetLayer.arrayListL10[ii] = new ArrayList(100);
			dataSetLayer.arrayListL11[ii] = new ArrayList(100);
			dataSetLayer.arrayListL12[ii] = new ArrayList(100);
			dataSetLayer.arrayListL13[ii] = new ArrayList(100);
			dataSetLayer.arrayListL14[ii] = new ArrayList(100);
			dataSetLayer.arrayListR0[ii] = new ArrayList(100);
			dataSetLayer.arrayListR1[ii] = new ArrayList(100);
			dataSetLayer.arrayListR2[ii] = new ArrayList(100);
			dataSetLayer.arrayListR3[ii] = new ArrayList(100);
			dataSetLayer.arrayListR4[ii] = new ArrayList(100);
			dataSetLayer.arrayListR5[ii] = new ArrayList(100);
			dataSetLayer.arrayListR6[ii] = new ArrayList(100);
			dataSetLayer.arrayListR7[ii] = new ArrayList(100);
			dataSetLayer.arrayListR8[ii] = new ArrayList(100);
			dataSetLayer.arrayListR9[ii] = new ArrayList(100);
			dataSetLayer.arrayListR10[ii] = new ArrayList(100);
			dataSetLayer.arrayListR11[ii] = new ArrayList(100);
			dataSetLayer.arrayListR12[ii] = new ArrayList(100);
			dataSetLayer.arrayListR13[ii] = new ArrayList(100);
			dataSetLayer.arrayListR14[ii] = new ArrayList(100);
		}
		dataSetLayer.distance = distance;
	}

	/**
	 * Returns the altitude array of slot index, or null with a log line for an index outside 0 to
	 * 14.
	 */
	private double[] getAltitude(DataSetLayer dataSetLayer, int index) {
		switch (index) {
		case 0:
			return dataSetLayer.altitude0;
		case 1:
			return dataSetLayer.altitude1;
		case 2:
			return dataSetLayer.altitude2;
		case 3:
			return dataSetLayer.altitude3;
		case 4:
			return dataSetLayer.altitude4;
		case 5:
			return dataSetLayer.altitude5;
		case 6:
			return dataSetLayer.altitude6;
		case 7:
			return dataSetLayer.altitude7;
		case 8:
			return dataSetLayer.altitude8;
		case 9:
			return dataSetLayer.altitude9;
		case 10:
			return dataSetLayer.altitude10;
		case 11:
			return dataSetLayer.altitude11;
		case 12:
			return dataSetLayer.altitude12;
		case 13:
			return dataSetLayer.altitude13;
		case 14:
			return dataSetLayer.altitude14;
		default:
			ErrorLog.println("LaserSectionSaveAction::DataSetLayer::getAltitude index=" + index);
			return null;
		}
	}
	
	/**
	 * Returns the draped centre-piece list of slot index, or null with a log line for an index
	 * outside 0 to 14; saveDxfVert0 uses it to loop over slots.
	 */
	private ArrayList getArrayListC(DataSetLayer dataSetLayer, int index) {
		switch (index) {
		case 0:
			return dataSetLayer.arrayListC0;
		case 1:
			return dataSetLayer.arrayListC1;
		case 2:
			return dataSetLayer.arrayListC2;
		case 3:
			return dataSetLayer.arrayListC3;
		case 4:
			return dataSetLayer.arrayListC4;
		case 5:
			return dataSetLayer.arrayListC5;
		case 6:
			return dataSetLayer.arrayListC6;
		case 7:
			return dataSetLayer.arrayListC7;
		case 8:
			return dataSetLayer.arrayListC8;
		case 9:
			return dataSetLayer.arrayListC9;
		case 10:
			return dataSetLayer.arrayListC10;
		case 11:
			return dataSetLayer.arrayListC11;
		case 12:
			return dataSetLayer.arrayListC12;
		case 13:
			return dataSetLayer.arrayListC13;
		case 14:
			return dataSetLayer.arrayListC14;
		default:
			ErrorLog.println("LaserSectionSaveAction::getArrayListC index=" + index);
			return null;
		}
	}

	/**
	 * Returns the per-station left list array of slot index, or null for an index outside 0 to 14.
	 */
	private ArrayList[] getArrayListL(DataSetLayer dataSetLayer, int index) {
		switch (index) {
		case 0:
			return dataSetLayer.arrayListL0;
		case 1:
			return dataSetLayer.arrayListL1;
		case 2:
			return dataSetLayer.arrayListL2;
		case 3:
			return dataSetLayer.arrayListL3;
		case 4:
			return dataSetLayer.arrayListL4;
		case 5:
			return dataSetLayer.arrayListL5;
		case 6:
			return dataSetLayer.arrayListL6;
		case 7:
			return dataSetLayer.arrayListL7;
		case 8:
			return dataSetLayer.arrayListL8;
		case 9:
			return dataSetLayer.arrayListL9;
		case 10:
			return dataSetLayer.arrayListL10;
		case 11:
			return dataSetLayer.arrayListL11;
		case 12:
			return dataSetLayer.arrayListL12;
		case 13:
			return dataSetLayer.arrayListL13;
		case 14:
			return dataSetLayer.arrayListL14;
		default:
			ErrorLog.println("LaserSectionSaveAction::getArrayListL index=" + index);
			return null;
		}
	}

	/**
	 * Returns the per-station right list array of slot index, or null for an index outside 0 to
	 * 14.
	 */
	private ArrayList[] getArrayListR(DataSetLayer dataSetLayer, int index) {
		switch (index) {
		case 0:
			return dataSetLayer.arrayListR0;
		case 1:
			return dataSetLayer.arrayListR1;
		case 2:
			return dataSetLayer.arrayListR2;
		case 3:
			return dataSetLayer.arrayListR3;
		case 4:
			return dataSetLayer.arrayListR4;
		case 5:
			return dataSetLayer.arrayListR5;
		case 6:
			return dataSetLayer.arrayListR6;
		case 7:
			return dataSetLayer.arrayListR7;
		case 8:
			return dataSetLayer.arrayListR8;
		case 9:
			return dataSetLayer.arrayListR9;
		case 10:
			return dataSetLayer.arrayListR10;
		case 11:
			return dataSetLayer.arrayListR11;
		case 12:
			return dataSetLayer.arrayListR12;
		case 13:
			return dataSetLayer.arrayListR13;
		case 14:
			return dataSetLayer.arrayListR14;
		default:
			ErrorLog.println("LaserSectionSaveAction::getArrayListR index=" + index);
			return null;
		}
	}
	
	/**
	 * Compares neighbouring slots only. Pair (n, n+1) is written when both have draped centre
	 * pieces, so if slot 1 is empty, slots 0 and 2 are never compared.
	 */
	private void saveCsvDiff0(DataSetLayer dataSetLayer, SHPPolyline[] polylineArray, File folder) {
		appMediator.getLandReport();
		if (!dataSetLayer.arrayListC0.isEmpty() && !dataSetLayer.arrayListC1.isEmpty()) {
			saveCsvDiff1(dataSetLayer, 0, 1, polylineArray, folder);
		}
		if (!dataSetLayer.arrayListC1.isEmpty() && !dataSetLayer.arrayListC2.isEmpty()) {
			saveCsvDiff1(dataSetLayer, 1, 2, polylineArray, folder);
		}
		if (!dataSetLayer.arrayListC2.isEmpty() && !dataSetLayer.arrayListC3.isEmpty()) {
			saveCsvDiff1(dataSetLayer, 2, 3, polylineArray, folder);
		}
		if (!dataSetLayer.arrayListC3.isEmpty() && !dataSetLayer.arrayListC4.isEmpty()) {
			saveCsvDiff1(dataSetLayer, 3, 4, polylineArray, folder);
		}
		if (!dataSetLayer.arrayListC4.isEmpty() && !dataSetLayer.arrayListC5.isEmpty()) {
			saveCsvDiff1(dataSetLayer, 4, 5, polylineArray, folder);
		}
		if (!dataSetLayer.arrayListC5.isEmpty() && !dataSetLayer.arrayListC6.isEmpty()) {
			saveCsvDiff1(dataSetLayer, 5, 6, polylineArray, folder);
		}
		if (!dataSetLayer.arrayListC6.isEmpty() && !dataSetLayer.arrayListC7.isEmpty()) {
			saveCsvDiff1(dataSetLayer, 6, 7, polylineArray, folder);
		}
		if (!dataSetLayer.arrayListC7.isEmpty() && !dataSetLayer.arrayListC8.isEmpty()) {
			saveCsvDiff1(dataSetLayer, 7, 8, polylineArray, folder);
		}
		if (!dataSetLayer.arrayListC8.isEmpty() && !dataSetLayer.arrayListC9.isEmpty()) {
			saveCsvDiff1(dataSetLayer, 8, 9, polylineArray, folder);
		}
		if (!dataSetLayer.arrayListC9.isEmpty() && !dataSetLayer.arrayListC10.isEmpty()) {
			saveCsvDiff1(dataSetLayer, 9, 10, polylineArray, folder);
		}
		if (!dataSetLayer.arrayListC10.isEmpty() && !dataSetLayer.arrayListC11.isEmpty()) {
			saveCsvDiff1(dataSetLayer, 10, 11, polylineArray, folder);
		}
		if (!dataSetLayer.arrayListC11.isEmpty() && !dataSetLayer.arrayListC12.isEmpty()) {
			saveCsvDiff1(dataSetLayer, 11, 12, polylineArray, folder);
		}
		if (!dataSetLayer.arrayListC12.isEmpty() && !dataSetLayer.arrayListC13.isEmpty()) {
			saveCsvDiff1(dataSetLayer, 12, 13, polylineArray, folder);
		}
		if (!dataSetLayer.arrayListC13.isEmpty() && !dataSetLayer.arrayListC14.isEmpty()) {
			saveCsvDiff1(dataSetLayer, 13, 14, polylineArray, folder);
		}
	}
	
	/**
	 * Writes one comparison of slot index0 (old) with slot index1 (new): a CSV of station values
	 * and a DXF of elevation-change lines and cut bank polygons. Both files are named after the
	 * centre line and layerDiff[index0].
	 */
	private void saveCsvDiff1(DataSetLayer dataSetLayer, int index0, int index1, SHPPolyline[] polylineArray, File folder) {
		LandReport landReport = appMediator.getLandReport();
		ArrayList arrayListC0 = null;
		ArrayList arrayListC1 = null;
		switch (index0) {
		case 0:
			arrayListC0 = dataSetLayer.arrayListC0;
			break;
		case 1:
			arrayListC0 = dataSetLayer.arrayListC1;
			break;
		case 2:
			arrayListC0 = dataSetLayer.arrayListC2;
			break;
		case 3:
			arrayListC0 = dataSetLayer.arrayListC3;
			break;
		case 4:
			arrayListC0 = dataSetLayer.arrayListC4;
			break;
		case 5:
			arrayListC0 = dataSetLayer.arrayListC5;
			break;
		case 6:
			arrayListC0 = dataSetLayer.arrayListC6;
			break;
		case 7:
			arrayListC0 = dataSetLayer.arrayListC7;
			break;
		case 8:
			arrayListC0 = dataSetLayer.arrayListC8;
			break;
		case 9:
			arrayListC0 = dataSetLayer.arrayListC9;
			break;
		case 10:
			arrayListC0 = dataSetLayer.arrayListC10;
			break;
		case 11:
			arrayListC0 = dataSetLayer.arrayListC11;
			break;
		case 12:
			arrayListC0 = dataSetLayer.arrayListC12;
			break;
		case 13:
			arrayListC0 = dataSetLayer.arrayListC13;
			break;
		case 14:
			arrayListC0 = dataSetLayer.arrayListC14;
			break;
		default:
			ErrorLog.println("LasearSectionSaveAction::saveCsvDiff1 index0=" + index0);
			return;
		}
		switch (index1) {
		case 0:
			arrayListC1 = dataSetLayer.arrayListC0;
			break;
		case 1:
			arrayListC1 = dataSetLayer.arrayListC1;
			break;
		case 2:
			arrayListC1 = dataSetLayer.arrayListC2;
			break;
		case 3:
			arrayListC1 = dataSetLayer.arrayListC3;
			break;
		case 4:
			arrayListC1 = dataSetLayer.arrayListC4;
			break;
		case 5:
			arrayListC1 = dataSetLayer.arrayListC5;
			break;
		case 6:
			arrayListC1 = dataSetLayer.arrayListC6;
			break;
		case 7:
			arrayListC1 = dataSetLayer.arrayListC7;
			break;
		case 8:
			arrayListC1 = dataSetLayer.arrayListC8;
			break;
		case 9:
			arrayListC1 = dataSetLayer.arrayListC9;
			break;
		case 10:
			arrayListC1 = dataSetLayer.arrayListC10;
			break;
		case 11:
			arrayListC1 = dataSetLayer.arrayListC11;
			break;
		case 12:
			arrayListC1 = dataSetLayer.arrayListC12;
			break;
		case 13:
			arrayListC1 = dataSetLayer.arrayListC13;
			break;
		case 14:
			arrayListC1 = dataSetLayer.arrayListC14;
			break;
		default:
			ErrorLog.println("LasearSectionSaveAction::saveCsvDiff1 index1=" + index1);
			return;
		}
		double[] altitudePrev = null;
		switch (index0) {
		case 0:
			altitudePrev = dataSetLayer.altitude0;
			break;
		case 1:
			altitudePrev = dataSetLayer.altitude1;
			break;
		case 2:
			altitudePrev = dataSetLayer.altitude2;
			break;
		case 3:
			altitudePrev = dataSetLayer.altitude3;
			break;
		case 4:
			altitudePrev = dataSetLayer.altitude4;
			break;
		case 5:
			altitudePrev = dataSetLayer.altitude5;
			break;
		case 6:
			altitudePrev = dataSetLayer.altitude6;
			break;
		case 7:
			altitudePrev = dataSetLayer.altitude7;
			break;
		case 8:
			altitudePrev = dataSetLayer.altitude8;
			break;
		case 9:
			altitudePrev = dataSetLayer.altitude9;
			break;
		case 10:
			altitudePrev = dataSetLayer.altitude10;
			break;
		case 11:
			altitudePrev = dataSetLayer.altitude11;
			break;
		case 12:
			altitudePrev = dataSetLayer.altitude12;
			break;
		case 13:
			altitudePrev = dataSetLayer.altitude13;
			break;
		case 14:
			altitudePrev = dataSetLayer.altitude14;
			break;
		default:
			ErrorLog.println("LasearSectionSaveAction::saveCsvDiff1 altitudePrev index0=" + index0);
			return;
		}
		double[] altitudeCurr = null;
		switch (index1) {
		case 0:
			altitudeCurr = dataSetLayer.altitude0;
			break;
		case 1:
			altitudeCurr = dataSetLayer.altitude1;
			break;
		case 2:
			altitudeCurr = dataSetLayer.altitude2;
			break;
		case 3:
			altitudeCurr = dataSetLayer.altitude3;
			break;
		case 4:
			altitudeCurr = dataSetLayer.altitude4;
			break;
		case 5:
			altitudeCurr = dataSetLayer.altitude5;
			break;
		case 6:
			altitudeCurr = dataSetLayer.altitude6;
			break;
		case 7:
			altitudeCurr = dataSetLayer.altitude7;
			break;
		case 8:
			altitudeCurr = dataSetLayer.altitude8;
			break;
		case 9:
			altitudeCurr = dataSetLayer.altitude9;
			break;
		case 10:
			altitudeCurr = dataSetLayer.altitude10;
			break;
		case 11:
			altitudeCurr = dataSetLayer.altitude11;
			break;
		case 12:
			altitudeCurr = dataSetLayer.altitude12;
			break;
		case 13:
			altitudeCurr = dataSetLayer.altitude13;
			break;
		case 14:
			altitudeCurr = dataSetLayer.altitude14;
			break;
		default:
			ErrorLog.println("LasearSectionSaveAction::saveCsvDiff1 altitudeCurr index1=" + index1);
			return;
		}
		// The same check as in saveCsvDiff0, so a direct call with an empty side also writes
		// nothing.
		if (arrayListC0.isEmpty() || arrayListC1.isEmpty()) {
			return;
		}
		// For example, centre line "River" with slots named "A" and "B" gives 差分_River_A_B.csv and
		// 差分_River_A_B.dxf in the output folder.
		String nameBase = "差分_" + dataSetLayer.layerName + "_" + layerDiff[index0];
		File fileCsv = new File(folder, nameBase + ".csv");
		File fileDxf= new File(folder, nameBase + ".dxf");
		Rect3d rect3dDxf = new Rect3d();
		DXFData dxfData = new DXFData(rect3dDxf, fileDxf.getName(), fileDxf.getAbsolutePath());
		dxfData.addLayer(LAYER_NAME_DIFF_DOWN, COLOR_DIFF_DOWN, 0);
		dxfData.addLayer(LAYER_NAME_DIFF_UP, COLOR_DIFF_UP, 0);
		
		// The CSV is filled while the DXF is collected in memory. If the CSV cannot be opened, the
		// error is reported and the DXF step still runs.
		try {
			FileOutputStream fos = new FileOutputStream(fileCsv);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos); 
			saveCsvDiff2(dataSetLayer, index0, index1, arrayListC0, arrayListC1, altitudePrev, altitudeCurr, polylineArray, ps, dxfData);
			ps.close();
			landReport.reportSave(fileCsv);
		}
		catch (FileNotFoundException ee) {
			landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "を保存のため開くことができません");
		}
		catch (IOException ee) {
			landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "保存でエラーが発生しました");
		}
		// The DXF is written only when saveCsvDiff2 added something to it.
		if (dxfData.getPolylineArray() != null || dxfData.getPointArray() != null) {
			dxfData.updateDataRect();
			if (dxfData.writeToFile(fileDxf.getAbsolutePath(), null, false, landReport)) {
				landReport.reportSave(fileDxf);
			}
		}
	}
	
	/**
	 * Writes one CSV row per station and adds the matching DXF entities. The columns hold the
	 * station number, plan position, old and new elevation and their difference, cut bank width
	 * and area, left and right boundary points, and the SAREA value; a missing value leaves its
	 * column empty.
	 */
	private void saveCsvDiff2(
			DataSetLayer dataSetLayer, int index0, int index1,
			ArrayList arrayListC0, ArrayList arrayListC1,
			double[] altitude0, double[] altitudeCurr,
			SHPPolyline[] polylineArray, PrintStream ps, DXFData dxfData) {
		
		// Per-station draped cross profiles of both slots, handed to CutBankUtil one station at a
		// time.
		ArrayList[] arrayListL0 = getArrayListL(dataSetLayer, index0);
		ArrayList[] arrayListR0 = getArrayListR(dataSetLayer, index0);
		ArrayList[] arrayListL1 = getArrayListL(dataSetLayer, index1);
		ArrayList[] arrayListR1 = getArrayListR(dataSetLayer, index1);
		// The header is written once; each following row has the same thirteen columns and ends
		// with println.
		ps.println("No,数学X,数学Y,旧Z,新Z,新Z-旧Z,幅,面積,左X,左Y,右X,右Y,SAREA");
		// Numbering starts at 0 or 1 from the dialog and always counts up, without the karyu sign
		// used in the drawings.
		int baseNo = laserSectionSaveDialog.isStartStation0() ? 0 : 1;
		for (int ii = 0; ii < dataSetLayer.point3dC.length; ii++) {
			// A null map means no cut bank result for the station, and the width, area and
			// boundary columns stay empty.
			HashMap hashMap = CutBankUtil.calculateCutBank0(
					dataSetLayer.point3dC[ii].x,
					dataSetLayer.point3dC[ii].y,
					arrayListL0[ii],
					arrayListR0[ii],
					arrayListL1[ii],
					arrayListR1[ii]);
			// Copies, so setting z does not change the station point stored in the layer.
			Point3d point3d0 = (Point3d) dataSetLayer.point3dC[ii].clone();
			Point3d point3d1 = (Point3d) dataSetLayer.point3dC[ii].clone();
			point3d0.z = altitude0[ii];
			point3d1.z = altitudeCurr[ii];
			// No
			ps.print(baseNo);
			// X
			ps.print("," + Fmt.fmt(point3d0.x, DECIMAL_PLACE));
			// Y
			ps.print("," + Fmt.fmt(point3d0.y, DECIMAL_PLACE));
			// 旧Z
			if (point3d0.z > -999.0) {
				// Elevations not above -999.0 count as missing and leave their column empty; the
				// difference is also left empty when either elevation is missing.
				ps.print("," + Fmt.fmt(point3d0.z, DECIMAL_PLACE));
			}
			else {
				ps.print(",");
			}
			// 新Z
			if (point3d1.z > -999.0) {
				ps.print("," + Fmt.fmt(point3d1.z, DECIMAL_PLACE));
			}
			else {
				ps.print(",");
			}
			// diff Z
			if (point3d0.z > -999.0 && point3d1.z > -999.0) {
				// New minus old: 9.800 after 10.250 gives -0.450.
				ps.print("," + Fmt.fmt(point3d1.z - point3d0.z, DECIMAL_PLACE));
			}
			else {
				ps.print(",");
			}
			
			// 幅
			Object objectWidth = hashMap == null ? null : hashMap.get("CUT_BANK_WIDTH_CENTER");
			if (objectWidth != null) {
				ps.print("," + Fmt.fmt(((Double) objectWidth).doubleValue(), DECIMAL_PLACE));
			}
			else {
				ps.print(",");
			}

			// 面積
			Object objectArea = hashMap == null ? null : hashMap.get("CUT_BANK_AREA_CENTER");
			if (objectArea != null) {
				ps.print("," + Fmt.fmt(((Double) objectArea).doubleValue(), DECIMAL_PLACE));
			}
			else {
				ps.print(",");
			}

			// 左X,左Y,右X,右Y
			Point3d point3dMin = hashMap == null ? null : (Point3d) hashMap.get("CUT_BANK_POINT3D_BOUNDARY_MIN");
			Point3d point3dMax = hashMap == null ? null : (Point3d) hashMap.get("CUT_BANK_POINT3D_BOUNDARY_MAX");
			// Both boundary points are needed; if either is missing, all four columns stay empty.
			if (point3dMin != null && point3dMax != null) {
				ps.print("," + Fmt.fmt(point3dMin.x, DECIMAL_PLACE));
				ps.print("," + Fmt.fmt(point3dMin.y, DECIMAL_PLACE));
				ps.print("," + Fmt.fmt(point3dMax.x, DECIMAL_PLACE));
				ps.print("," + Fmt.fmt(point3dMax.y, DECIMAL_PLACE));
			}
			else {
				ps.print(",,,,");
			}
			
			// SAREA
			String sarea = getAreaFromShape(point3d0.x, point3d0.y, polylineArray);
			// null (no polygon contains the station) and "" (no shapefile in use) both produce an
			// empty column.
			if (sarea != null) {
				ps.print("," + sarea);
			}
			else {
				ps.print(",");
			}
			ps.println();

			// A vertical line from the old to the new elevation at the station goes to EROSION
			// when the new elevation is lower and to DEPOSITION when it is higher; equal or
			// missing elevations add nothing. 10.25 followed by 9.80 lands on EROSION.
			if (point3d0.z != point3d1.z && point3d0.z > -999.0 && point3d1.z > -999.0) {
				Polyline3d polyline3d = new Polyline3d(2);
				polyline3d.add(point3d0.x, point3d0.y, point3d0.z);
				polyline3d.add(point3d1.x, point3d1.y, point3d1.z);
				if (point3d1.z < point3d0.z) {
					dxfData.addPolyline(polyline3d, LAYER_NAME_DIFF_DOWN);
				}
				else {
					dxfData.addPolyline(polyline3d, LAYER_NAME_DIFF_UP);
				}
			}
			// Each station's cut bank polygon gets its own layer named after the row number, for
			// example POLYGON_1.
			if (hashMap != null) {
				Polyline3d polyline3d = (Polyline3d) hashMap.get("CUT_BANK_POLYLINE3D_CENTER");
				if (polyline3d != null) {
					String layerPolygon = LAYER_NAME_DIFF_POLYGON + "_" + baseNo;
					dxfData.addLayer(layerPolygon, COLOR_DIFF_POLYGON, 0);
					dxfData.addPolyline(polyline3d, layerPolygon);
				}
			}
			// Counts every station, including those with empty columns, so the number follows the
			// row order.
			baseNo++;
		}
	}

	/**
	 * Returns the SAREA text of the first shapefile polygon containing (xx, yy), "" when no
	 * shapefile is in use, or null when no polygon contains the point.
	 */
	private String getAreaFromShape(double xx, double yy, SHPPolyline[] polylineArray) {
		if (polylineArray == null) {
			return "";
		}
		for (int ii = 0; ii < polylineArray.length; ii++) {
			SHPRecord shpRecord = polylineArray[ii].getShpRecord();
			Rect2d rect2d = shpRecord.getBoundingBox();
			// A point outside a record's bounding box is skipped without calling isInsideAngle.
			if (xx < rect2d.minX || rect2d.maxX < xx
			||	yy < rect2d.minY || rect2d.maxY < yy) {
				continue;
			}
			// The first record whose isInsideAngle test accepts the point supplies the value;
			// later records are not checked.
			if (shpRecord.isInsideAngle(xx, yy, true)) {
				return shpRecord.getAttributeString(FIELD_NAME_SAREA);
			}
		}
		return null;
	}
	/**
	 * Station data for one centre line. point3dC, distance, polyline2dL, polyline2dR and the L and
	 * R list arrays are indexed by station and all have the same length once a builder has trimmed
	 * them. Each numbered field n belongs to dialog slot n.
	 */
	private class DataSetLayer {
		/**
		 * Output name of the centre line, used in file names; the _REVERSE marker is already
		 * removed.
		 */
		String layerName;
		/**
		 * Centre line in plan coordinates, reversed when the layer name carried the _REVERSE
		 * marker.
		 */
		Polyline2d polyline2dC;
		/**
		 * Left cross line of each station in plan coordinates; for type 1 it runs from the station
		 * point to the left end.
		 */
		Polyline2d[] polyline2dL;
		Polyline2d[] polyline2dR;
		/**
		 * Station points in plan coordinates. z starts at -999.0, and process5 sets it to the
		 * lowest elevation found among the slots.
		 */
		Point3d[] point3dC;
		/**
		 * Elevation of each station from slot 0; altitude1 to altitude14 hold the same for slots 1
		 * to 14.
		 */
		double[] altitude0;
		double[] altitude1;
		double[] altitude2;
		double[] altitude3;
		double[] altitude4;
		double[] altitude5;
		double[] altitude6;
		double[] altitude7;
		double[] altitude8;
		double[] altitude9;
		double[] altitude10;
		double[] altitude11;
		double[] altitude12;
		double[] altitude13;
		double[] altitude14;
		/**
		 * Draped centre-line pieces of slot 0, accumulated over all sheets, and likewise
		 * arrayListC1 to arrayListC14. They are created with every DataSetLayer, so they are never
		 * null.
		 */
		ArrayList arrayListC0 = new ArrayList(1000);
		ArrayList arrayListC1 = new ArrayList(1000);
		ArrayList arrayListC2 = new ArrayList(1000);
		ArrayList arrayListC3 = new ArrayList(1000);
		ArrayList arrayListC4 = new ArrayList(1000);
		ArrayList arrayListC5 = new ArrayList(1000);
		ArrayList arrayListC6 = new ArrayList(1000);
		ArrayList arrayListC7 = new ArrayList(1000);
		ArrayList arrayListC8 = new ArrayList(1000);
		ArrayList arrayListC9 = new ArrayList(1000);
		ArrayList arrayListC10 = new ArrayList(1000);
		ArrayList arrayListC11 = new ArrayList(1000);
		ArrayList arrayListC12 = new ArrayList(1000);
		ArrayList arrayListC13 = new ArrayList(1000);
		ArrayList arrayListC14 = new ArrayList(1000);
		/**
		 * Per station, the draped left cross profiles of slot 0; null until a builder allocates
		 * the array.
		 */
		ArrayList[] arrayListL0;
		ArrayList[] arrayListL1;
		ArrayList[] arrayListL2;
		ArrayList[] arrayListL3;
		ArrayList[] arrayListL4;
		ArrayList[] arrayListL5;
		ArrayList[] arrayListL6;
		ArrayList[] arrayListL7;
		ArrayList[] arrayListL8;
		ArrayList[] arrayListL9;
		ArrayList[] arrayListL10;
		ArrayList[] arrayListL11;
		ArrayList[] arrayListL12;
		ArrayList[] arrayListL13;
		ArrayList[] arrayListL14;
		/**
		 * Per station, the draped right cross profiles of slot 0; null until a builder allocates
		 * the array.
		 */
		ArrayList[] arrayListR0;
		ArrayList[] arrayListR1;
		ArrayList[] arrayListR2;
		ArrayList[] arrayListR3;
		ArrayList[] arrayListR4;
		ArrayList[] arrayListR5;
		ArrayList[] arrayListR6;
		ArrayList[] arrayListR7;
		ArrayList[] arrayListR8;
		ArrayList[] arrayListR9;
		ArrayList[] arrayListR10;
		ArrayList[] arrayListR11;
		ArrayList[] arrayListR12;
		ArrayList[] arrayListR13;
		ArrayList[] arrayListR14;
		/**
		 * Chainage of each station along polyline2dC.
		 */
		double[] distance;
		/**
		 * The given polyline is reversed in place when the name carries the marker, so the
		 * caller's object changes too.
		 */
		DataSetLayer(String layerNameDxf, Polyline2d polyline2d) {
			// indexOf must be greater than 0, so a marker at the very start of the name is not
			// treated as one.
			int index = layerNameDxf.indexOf(POST_REVERSE);
			if (index > 0) {
				polyline2d.reverse();
				layerName = layerNameDxf.substring(0, index);
			}
			else {
				layerName = layerNameDxf;
			}
			this.polyline2dC = polyline2d;
		}
	}
}
