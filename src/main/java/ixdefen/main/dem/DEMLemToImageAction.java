/*
 * Makes one colored elevation-and-slope TIFF image, with its world file, for each map sheet
 * covered by a folder of LEM grid files, and writes a CSV summary of each sheet's elevation range,
 * steepest slope and elevation quantiles. actionPerformed checks the dialog's input and output
 * folders on the calling thread, then spawn starts a new thread that runs process0, which wraps
 * process1 with cursor, report and memory-error handling. process1 calls process2 and then hands
 * the sheet outlines and failed points to the mediator. process2 picks either a nearest-point path
 * (processPoint0/1) or a grid path with optional land and water polygon masks (processTin0/1),
 * then writes report.csv. In both paths hue comes from a cumulative elevation histogram and
 * brightness falls off for slopes steeper than the dialog's angle, while the serial counters and
 * the inherited measure fields are shared state updated throughout.
 */
package ixdefen.main.dem;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.lem.LEMFileUtil;
import ixdefen.file.lem.LEMParseData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Point2s;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * Menu action that also feeds progress through the measure fields inherited from MeasurableAction,
 * and stops its sheet loops when measureCanceled is set.
 */
public class DEMLemToImageAction extends MeasurableAction {

  private static final long serialVersionUID = 1L;

	/**
	 * Used as the action label (with "..." added), as the dialog title, and as the prefix of every
	 * report, status and warning message.
	 */
	private static final String MENU_NAME = "LEMから標高傾斜図作成";//処理メニュー

	/**
	 * Created on first use and then kept, so later runs reuse the same window; every option
	 * (folders, mode, angle, saturation, width, offset, masks) is read from it.
	 */
	private DEMLemToImageDialog demLemToImageDialog;

	/**
	 * Used only to size the PointChecker index: cells = (2000/gridSize + 2) * (1500/gridSize + 2),
	 * e.g. grid 5 gives 402 * 302 = 121404, whatever the real sheet size is.
	 */
	private static final int SHEET_WIDTH = 2000;
	private static final int SHEET_HEIGHT = 1500;

	/**
	 * Matched exactly against each LEM point's attribute text; such points are painted with
	 * RGB_OUT or RGB_WATER and are kept out of every min/max and histogram.
	 */
	private static final String ALTITUDE_OUT = "-1111";//範囲外
	private static final String ALTITUDE_WATER = "-9999";//水部

	/**
	 * Passed to PointChecker as its per-tile point count.
	 */
	private static final int POINT_PER_TILE = 30;//タイル当たりの点数

	/**
	 * Packed ints passed straight to BufferedImage.setRGB for pixels classed as out of range or
	 * water.
	 */
	private static final int RGB_OUT = -8355712;//範囲外
	private static final int RGB_WATER = -16777068;//水部
	private static final int RGB_BOUNDARY = -1;
	/**
	 * Painted where no point, grid elevation or attribute can be found for a pixel.
	 */
	private static final int RGB_OFFSET = -1;

  /**
   * Hue is computed as DEGREE_MIN - DEGREE_MIN * ratio, so a cumulative ratio of 0 gives 240, 0.5
   * gives 120 and 1 gives 0.
   */
  private static final double DEGREE_MIN = 240.0; 	//最低地Hue 240=青
  private static final double DEGREE_MAX = 0.0; 		//最高地Hue   0=赤

	/**
	 * Top of the slope scale: slopes at or below the dialog angle keep full brightness, and
	 * brightness falls linearly to zero at 90 degrees.
	 */
	private static final double ELEVATION_ANGLE_90 = 90.0;

	/**
	 * Created inside the image output folder; FileOutputStream truncates it, so each run replaces
	 * the previous report.
	 */
	private static final String REPORT_CSV = "report.csv";

	//*****************************************************************
	private static final int PART_NUMBER = 16;//等面積分割数 この処理では固定

	//ベース***********************************************************
	private boolean hasLicense;
  private AppMediator appMediator;

	/**
	 * Serial numbers for failed pixels and for sheet outlines; process2 resets both to 0 and each
	 * use pre-increments them, so the first entry in a run is numbered 1.
	 */
	private int consecutiveChecked;
	private int consecutiveConfirm;

	/**
	 * The action label is MENU_NAME followed by "...".
	 */
	public DEMLemToImageAction(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.hasLicense = hasLicense;
		this.appMediator = appMediator;
		return;
	}

  //*****************************************************************
	@Override
	public void actionPerformed(ActionEvent e) {

		//ライセンス*********************************************************
		if(OptOpt.option_hokkai_jp_20181222()){
			// Either check can set the flag, and nothing in this class sets it back to false, so
			// once true it stays true for later invocations of the same action.
			hasLicense = true;
		}

		if(AppOpt.isLicenseOK()){
			hasLicense = true;
		}

		// Only a warning is shown; processing goes on either way.
		if(hasLicense == false) {
			appMediator.showWarningDialog(MENU_NAME,
				"ライセンスが設定されていないので、一部のデータを改変します");
		}

		super.measureInitialize();

		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centered only the first time; later runs just call
		// initialize again, so its last position is kept.
		if(demLemToImageDialog == null){
			demLemToImageDialog = new DEMLemToImageDialog(MENU_NAME, appMediator);
			demLemToImageDialog.initialize();
			demLemToImageDialog.pack();
			demLemToImageDialog.setLocationToCenter(landFrame);
		}else{
			demLemToImageDialog.initialize();
		}
		// isOK is read right after show, so the code relies on show returning only once the user
		// has closed the dialog.
		demLemToImageDialog.show();

		if(demLemToImageDialog.isOK() == false){
			return;
		}

		//LEMフォルダ
		String folderLem = demLemToImageDialog.getFolderLem();

		// A null or empty path is rejected before any File is made from it.
		if(folderLem == null || folderLem.length() == 0){
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return;
		}
		File fileFolder = new File(folderLem);

		if(fileFolder.exists() == false){
			appMediator.showWarningDialog("フォルダ[" + folderLem + "]がありません");
			return;
		}
		if(fileFolder.isDirectory() == false){
			appMediator.showWarningDialog("フォルダ[" + folderLem + "]はフォルダではありません");
			return;
		}

		// listFiles returns null on an I/O error, and that case gets the same warning as an empty
		// folder.
		File[] fileInFolder = fileFolder.listFiles();

		if(fileInFolder == null || fileInFolder.length == 0){
			appMediator.showWarningDialog("フォルダ[" + folderLem + "]にファイルがありません");
			return;
		}
		// Only names whose extension matches "lem" are kept; every other entry in the folder is
		// ignored.
		ArrayList listFileLem = new ArrayList(fileInFolder.length);
		for(int i = 0; i < fileInFolder.length; i++){
			if(StringUtil.isSameExtension(fileInFolder[i].getName(), "lem")){
				listFileLem.add(fileInFolder[i]);
				continue;
			}
		}
		if(listFileLem.isEmpty()){
			appMediator.showWarningDialog("フォルダ[" + folderLem + "]に.lemファイルがありません");
			return;
		}

		// Copies the raw list into a typed File array for the background thread.
		Object[] oarrayLem = listFileLem.toArray();
		File[] fileLem = new File[oarrayLem.length];
		System.arraycopy(oarrayLem, 0, fileLem, 0, oarrayLem.length);

		//標高傾斜フォルダ
		String folderImage = demLemToImageDialog.getFolderImage();

		if(folderImage == null || folderImage.length() == 0){
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return;
		}else{
			// The output folder must already exist; it is never created here.
			File folderImageFile = new File(folderImage);
			if(folderImageFile.exists() == false){
				appMediator.showWarningDialog("フォルダ[" + folderImage + "]がありません");
				return;
			}
			if(folderImageFile.isDirectory() == false){
				appMediator.showWarningDialog("フォルダ[" + folderImage + "]はフォルダではありません");
				return;
			}
		}

		// The report panel is brought up before the work starts, so report lines appear while the
		// run is in progress.
		appMediator.popReportPanel();

		// Hands the LEM files to a new thread, so actionPerformed returns at once.
		spawn(fileLem);
	}

  //*****************************************************************
	/** スレッド */
  private void spawn(final File[] fileLem) {
  	// The runnable only carries the file array; every other input is read from the dialog later,
  	// on the worker thread.
  	Runnable r = new Runnable() {
  		@Override
  		public void run() {
				process0(fileLem);
  		}
  	};
  	new Thread(r).start();
  }

  //*****************************************************************
	private void process0(File[] fileLem) {

		// Created first, so the timing and memory figures it reports in finally cover the whole
		// run.
		Performance performance = new Performance();

		LandReport landReport = appMediator.getLandReport();

		landReport.report(Reportable.SEPARATOR,
			performance.getMemoryInformation(false));

		landReport.report(Reportable.REPORT,
			MENU_NAME + " 開始...");

		LandStatusBar landStatusBar = appMediator.getLandStatusBar();

		landStatusBar.message(MENU_NAME + "開始...");

		LandFrame landFrame = appMediator.getLandFrame();
		// The cursor in use is saved so finally can restore it whatever happens in process1.
		Cursor cursorSaved = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		appMediator.updateMemoryStatus();

		try{
			// The monitor is given this action, whose measure fields the processing methods update
			// for each sheet and each pixel.
			MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
			monitorMulti.spawn(appMediator.getLandFrame());//モニタを起動する

	  	process1(fileLem, monitorMulti);

		}catch(OutOfMemoryError e){
			// On running out of memory the run stops with a warning in the report and a dialog;
			// the return still passes through finally.
			System.gc();
			landReport.report(Reportable.WARNING,
				"メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		}catch(Exception e){
			// Any other exception is only printed; finally still writes the end-of-run report
			// lines.
			e.printStackTrace();
			return;
		}finally{
			// Runs for normal end, cancel and both caught failures, so the end lines and the done
			// flag are always produced.
			landFrame.setCursor(cursorSaved);

			performance.report(landReport);
			landReport.report(Reportable.REPORT,
				MENU_NAME + "終了");
			landReport.report(Reportable.SEPARATOR,
				performance.getMemoryInformation(true));

			landStatusBar.message(MENU_NAME + "終了");

			appMediator.showReportLastRow();//レポートの最終行を表示する
			appMediator.updateMemoryStatus();//メモリ状況を表示する

			// Set even after a cancel or an error.
			measureProcessDone = true;//終了メッセージを出す
		}
		return;
	}

  //*****************************************************************
	private void process1(
		File[] fileLem,
		MonitorMulti monitorMulti) {

		LandReport landReport = appMediator.getLandReport();

		// Failed pixels and sheet outlines are collected here and registered with the mediator
		// only when the run is not canceled.
		CheckInfo checkedCoord = new CheckInfo(1000);
		CheckInfo confirmCoord = new CheckInfo(1000);
		// Only X and Y grow, through expand with each sheet rectangle; Z stays at -999.0, the same
		// Z used for the sheet outlines.
		Rect3d addDataBox = new Rect3d();
		addDataBox.minZ = -999.0;
		addDataBox.maxZ = -999.0;

		process2(fileLem, checkedCoord, confirmCoord, addDataBox);

		// On cancel nothing collected is registered, but the view centering further down still
		// runs.
		if(measureCanceled == true){
			landReport.report(Reportable.REPORT,
				"処理が途中でキャンセルされました");
		}else{

			//元データが無い場合は、切り取りデータを基準枠にし原点を中心にする
			if(appMediator.getTotalDataBox() == null){
				// Only when no other data has been loaded is the box of processed sheets added to
				// the scene and the locator moved to its center.
				TrunkScene trunkScene = appMediator.getTrunkScene();
				if(trunkScene != null){
					trunkScene.addMapRectangle(addDataBox, false);//表示リセット無し
			    
					Point3d pt = trunkScene.getCenter();
					if(pt != null){
						appMediator.updateRefCoord(pt, 0, 0);//座標ロケータ
					}
				}
			}

			// Checked points are shown in preference to sheet outlines when both lists have
			// entries.
			appMediator.setCheckInfoChecked(checkedCoord, MENU_NAME);
			appMediator.setCheckInfoConfirm(confirmCoord);

			if(checkedCoord.size() > 0){
				appMediator.popCoordListPanelChecked();//チェック点の座標一覧表を表示する
			}else if(confirmCoord.size() > 0){
				appMediator.popCoordListPanelConfirm();//確認点の座標一覧表を表示する
			}
		}

		// Runs even after a cancel: if the scene has no center yet, the total data box is added
		// and its center is used instead.
		TrunkScene trunkScene = appMediator.getTrunkScene();
    if(trunkScene != null){
    	Point3d pt = trunkScene.getCenter();//切り取りデータ矩形の中心を返す
    	if(pt == null){
    		Rect3d totalDataBox = appMediator.getTotalDataBox();
    		if(totalDataBox != null){
    			trunkScene.addMapRectangle(totalDataBox, false);//表示リセット無し
    			pt = trunkScene.getCenter();
    		}
    	}
    	if(pt != null){
    		appMediator.updateRefCoord(pt, 0, 0);//座標ロケータ
    	}
    }

		return;
	}

  //*****************************************************************
	/** 標高傾斜図作成 */
	private void process2(
		File[] fileLem,
		CheckInfo checkedCoord,
		CheckInfo confirmCoord,
		Rect3d addDataBox) {

		// CSV lines are kept in memory and written in one go after every sheet is done.
		ArrayList listLogQ = new ArrayList(1000);

		// Reset for each run so numbering restarts from 1.
		consecutiveChecked = 0;
		consecutiveConfirm = 0;

		// The point path colors each pixel from its nearest LEM point; the grid path reads
		// elevations from RectGridXY and can apply polygon masks.
		if(demLemToImageDialog.isProcessPoint()){//点群直接処理
			processPoint0(fileLem, checkedCoord, confirmCoord,
				listLogQ, addDataBox);
		}else{//TIN作成

			processTin0(fileLem, checkedCoord, confirmCoord,
				listLogQ, addDataBox);
		}

		int logQSize = listLogQ.size();

		// The header is added only after a sheet list is built, so an early return in either path
		// leaves the list empty and no CSV is written.
		if(logQSize > 0){
			try{
				File imageFolder = new File(demLemToImageDialog.getFolderImage());
				File csvFile = new File(imageFolder, REPORT_CSV);

		    // If the file cannot be opened, the exception is caught with no report line and the
		    // run ends without a CSV.
		    FileOutputStream fileOutput = new FileOutputStream(csvFile);
		    BufferedOutputStream bufferedOutput = new BufferedOutputStream(fileOutput);
		    PrintStream printStream = new PrintStream(bufferedOutput);

				for(int i = 0; i < logQSize; i++){
			    printStream.println((String) listLogQ.get(i));
			  }
				// Closing the stream flushes the buffered lines to the file.
				printStream.close();

		  }catch(FileNotFoundException e){
		  }
		}
		return;
	}

  //*****************************************************************
	private void processPoint0(
		File[] fileLem,
		CheckInfo checkedCoord,
		CheckInfo confirmCoord,
		ArrayList listLogQ,
		Rect3d addDataBox) {

		LandReport landReport = appMediator.getLandReport();

		File folderImage = new File(demLemToImageDialog.getFolderImage());

		// Failed pixels go into a local list that is merged into the shared one after the loop,
		// even when the loop stops on cancel.
		CheckInfo localCheckedCoord = new CheckInfo(1000);

    String[] sheetName;
    Rect2d[] sheetRect;

		// 2500 mode uses one sheet per LEM file, with name and rectangle read from that file; one
		// unreadable file ends the whole method with nothing rendered.
		if(demLemToImageDialog.isMapLevel2500()){

    	// sheetName and sheetRect are parallel arrays: index i names and bounds the same sheet.
    	sheetName = new String[fileLem.length];
    	sheetRect = new Rect2d[fileLem.length];

    	for(int i = 0; i < fileLem.length; i++){
    		sheetName[i] = LEMFileUtil.getSheetName(fileLem[i]);
    		sheetRect[i] = LEMFileUtil.getSheetRect(fileLem[i], landReport);

    		if(sheetName[i] == null || sheetRect[i] == null){
    			return;
    		}
    	}

		}else{

			//LEMのプラスマイナス１でとりあえず足切り
			Rect2d sheetListRect = new Rect2d();

	    // Builds the union of every file's rectangle; each edge is then pulled in by 1.0 for the
	    // sheet lookup, e.g. X from 0 to 4000 is passed as 1 to 3999.
	    for(int i = 0; i < fileLem.length; i++){

	    	Rect2d sheetLemRect = LEMFileUtil.getSheetRect(fileLem[i], landReport);
	    	if(sheetLemRect == null){
	    		return;
	    	}
	    	sheetListRect.expand(sheetLemRect);
	    }

    	// The map level comes from the first two characters of the first file's name, so that name
    	// must have at least two characters.
    	int mapLevel = StringUtil.parseInt(fileLem[0].getName().substring(0, 2));

	    ArrayList listSheetName = new ArrayList(fileLem.length);
	    ArrayList listSheetRect = new ArrayList(fileLem.length);

	    // Fills the name and rectangle lists in step and returns how many sheets it found; zero
	    // ends the method.
	    int sheetCount = SheetUtil.calcSheetRect(
	    	mapLevel, 5000, false, false,
				sheetListRect.minX + 1.0, sheetListRect.minY + 1.0,
				sheetListRect.maxX - 1.0, sheetListRect.maxY - 1.0,
				listSheetName, listSheetRect, landReport);

	    if(sheetCount == 0){
	    	return;
	    }
    	sheetName = new String[sheetCount];
    	sheetRect = new Rect2d[sheetCount];

			// Copies the two lists into typed arrays of exactly sheetCount entries.
			System.arraycopy(listSheetName.toArray(), 0, sheetName, 0, sheetCount);
			System.arraycopy(listSheetRect.toArray(), 0, sheetRect, 0, sheetCount);
		}

    // Only the first file's grid spacing is used for every sheet and file.
    double gridSize = LEMFileUtil.getGridSize(fileLem[0]);

    //オプションでオフセットされていれば、矩形をその分広げる
    for(int i = 0; i < sheetRect.length; i++){
    	// Each rectangle is replaced by one widened by the dialog's offset, or kept as it is when
    	// the offset is not a multiple of the grid spacing.
    	sheetRect[i] = expandSheetRect(sheetRect[i], gridSize);
    }

    // With 16 parts of 0.0625 each, the header lists 0.0% then 6.25% up to 100.00%, 17 labels that
    // match the 17 values (min, 15 quantiles, max) in each row.
    String heightHeader = "," + "0.0%";
    for(int i = 0; i < PART_NUMBER; i++){
    	String percent = Fmt.fmt(0.0625 * (i + 1) * 100.0, 2);
    	heightHeader += "," + percent + "%";
    }

  	// Header row: sheet, lowest elevation (m), highest elevation (m), steepest slope (degrees),
  	// then the percent labels.
  	listLogQ.add("図郭,最低標高値(m),最高標高値(m),最大勾配(度)" + heightHeader);

		// Index 0 is the running minimum and index 1 the running maximum; the readers update them
		// in place.
		double[] elevationValue = null;
		double[] histogramRatio = null;

		// Common color mode builds one histogram over all files and shares a single min/max array
		// across every sheet. The per-sheet readers only see points inside that range, so they
		// never change it, and every CSV row then shows the whole-run range and quantiles.
		if(demLemToImageDialog.isColorCommon()){

			// Starts at +Infinity and -Infinity so the first valid point sets both ends.
			elevationValue = new double[2];
	    elevationValue[0] = Double.POSITIVE_INFINITY;
	    elevationValue[1] = Double.NEGATIVE_INFINITY;
			histogramRatio = createHistogramRatioWhole(
				fileLem, elevationValue);
		}

    // Progress counts sheets here; processPoint1 replaces measureCountAll with its pixel count
    // while it draws.
    measureCountAll = sheetName.length;
    for(int i = 0; i < sheetName.length; i++){

			measureCountCurrent = i;
			measureString0 = (i + 1) + "/" + sheetName.length + " " + sheetName[i];
	  	
    	// In per-sheet mode a fresh array is made for each sheet, because the previous one is
    	// still held by that sheet's histogram math.
    	if(demLemToImageDialog.isColorCommon() == false){

    		elevationValue = new double[2];//今後使いまわすのでnewする
		    elevationValue[0] = Double.POSITIVE_INFINITY;
		    elevationValue[1] = Double.NEGATIVE_INFINITY;
    	}
			// One-element out-parameter raised by processPoint1; it stays -Infinity if no pixel
			// had a slope.
			double[] maxSlopeAt = new double[1];
			maxSlopeAt[0] = Double.NEGATIVE_INFINITY;

    	//図郭内の生データ読み込み
    	PointChecker pointChecker = readLemForPoint0(
    		sheetRect[i], fileLem, gridSize, elevationValue);

    	// No point was read for this sheet's area, so the sheet is skipped entirely, with no
    	// image, outline or CSV row.
    	if(pointChecker == null){
    		continue;
    	}

			//グリッド判定、図郭内のデータ読み込み
			Point3s[] sheetPoint3s = readLemForTin0(
				sheetRect[i], fileLem, gridSize, elevationValue);

			// The same files are read a second time to build the grid points; this pass applies
			// the same min/max rule, so the range stays the same. A minimum still at +Infinity
			// means the sheet has no valid elevation.
			if(sheetPoint3s == null || elevationValue[0] == Double.POSITIVE_INFINITY){
				continue;
			}

			// The per-sheet histogram uses only points inside the sheet rectangle, not those in
			// the one-cell margin.
			if(demLemToImageDialog.isColorCommon() == false){
				histogramRatio = createHistogramRatioEach(
					sheetRect[i], sheetPoint3s, elevationValue);
			}
			if(histogramRatio == null){
				continue;
			}

    	// A null grid skips the sheet.
    	RectGridXY rectGridXY = RectGridXY.createRectGridXY(sheetPoint3s, gridSize);

    	if(rectGridXY == null){
    		continue;
    	}

    	// Sheet center and a closed five-vertex outline, both at Z -999.0, are registered as the
    	// sheet's entry.
    	Point3d pointCenter = new Point3d(
    		(sheetRect[i].minX + sheetRect[i].maxX) / 2.0,
    		(sheetRect[i].minY + sheetRect[i].maxY) / 2.0,
    		-999.0);

    	// The fifth vertex repeats the first to close the ring.
    	Polyline3d polyline = new Polyline3d(5);
  		polyline.add(sheetRect[i].minX, sheetRect[i].minY, -999.0);
  		polyline.add(sheetRect[i].maxX, sheetRect[i].minY, -999.0);
  		polyline.add(sheetRect[i].maxX, sheetRect[i].maxY, -999.0);
  		polyline.add(sheetRect[i].minX, sheetRect[i].maxY, -999.0);
  		polyline.add(sheetRect[i].minX, sheetRect[i].minY, -999.0);

    	// The sheet is registered and the data box widened before drawing, so a sheet canceled
    	// mid-image is still listed.
    	confirmCoord.addInfo(
  			++consecutiveConfirm, sheetName[i],
				polyline, pointCenter, polyline);

    	// Grows the XY extent used by process1 to frame the processed sheets in the scene.
    	addDataBox.expand(sheetRect[i]);

			// Draws and saves the TIFF and world file, and raises maxSlopeAt.
			processPoint1(sheetName[i],	sheetRect[i], gridSize,	pointChecker,
				rectGridXY, histogramRatio, elevationValue, maxSlopeAt,
				folderImage, localCheckedCoord, confirmCoord);

			// A cancel is checked only after the sheet's image is written; that sheet gets no CSV
			// row.
			if(measureCanceled){
				break;
			}

      //ヒストグラム
			double[] heightValue = new double[PART_NUMBER - 1];
			// Thresholds 0.0625, 0.125 ... 0.9375, i.e. 15 interior quantiles.
			double[] heightAt = new double[PART_NUMBER - 1];
      // Fills the 15 thresholds; 0 and 1 are covered by the min and max columns.
      for(int j = 0; j < PART_NUMBER - 1; j++){
      	heightValue[j] = 0.0625 * (j + 1);
      }
      
      // Each quantile is the start of the first 0.1 m bin whose cumulative ratio is above the
      // threshold. Because the last ratio is forced to 1.0, every threshold below 1 finds a bin.
      double heightDiff = elevationValue[1] - elevationValue[0];

			// Example: min 10, max 20, 101 bins; if bin 50 is the first whose ratio exceeds 0.5,
			// that quantile is 10 + 10 * 50 / 101, about 14.95.
			for(int j = 0; j < heightValue.length; j++){
				for(int k = 0; k < histogramRatio.length; k++){
					if(histogramRatio[k] > heightValue[j]){
						heightAt[j] = elevationValue[0] +
							heightDiff * k / histogramRatio.length; 
						break;
					}
				}
			}
			// Quantile columns are formatted to one decimal, while the min and max columns of the
			// row are written unformatted.
			String heightText = "," + Fmt.fmt(elevationValue[0], 1);
			for(int j = 0; j < heightAt.length; j++){
  			heightText += "," + Fmt.fmt(heightAt[j], 1);
  		}
  		heightText += "," + Fmt.fmt(elevationValue[1], 1);

			// Row: sheet name, raw min, raw max, steepest slope to one decimal, then the 17
			// formatted heights.
			listLogQ.add(sheetName[i] + "," +
				elevationValue[0] + "," +
				elevationValue[1] + "," +
				Fmt.fmt(maxSlopeAt[0], 1) + heightText);

			appMediator.showReportLastRow();//レポートの最終行を表示する
    }

		// Local failed points are merged once, after all sheets or a cancel.
		checkedCoord.merge(localCheckedCoord);
		return;
	}

  //*****************************************************************
	private void processPoint1(
		String sheetName,
		Rect2d sheetRect,
		double gridSize,
		PointChecker pointChecker,
		RectGridXY rectGridXY,
		double[] histogramRatio,
		double[] elevationValue,
		double[] maxSlopeAt,
		File folderImage,
		CheckInfo checkedCoord,
		CheckInfo confirmCoord) {

		// Renders one sheet from the nearest stored point to each pixel center, with slopes taken
		// from the grid.
		LandReport landReport = appMediator.getLandReport();

		// The file name is the sheet name in lower case plus .tif inside the output folder; an
		// existing file of that name is overwritten.
		File fileTiff = new File(folderImage, sheetName.toLowerCase() + ".tif");

		// Slopes up to this angle keep full brightness.
		double elevationAngle = demLemToImageDialog.getElevationAngle();

		// One pixel per grid cell; the 0.00001 keeps truncation from dropping a cell when the
		// division gives 399.9999 instead of 400. A 2000 m wide sheet with 5 m grid gives 400
		// pixels.
		int width = (int) ((sheetRect.maxX - sheetRect.minX + 0.00001) / gridSize);
		int height = (int) ((sheetRect.maxY - sheetRect.minY + 0.00001) / gridSize);

 		// A zero width or height makes this constructor throw, and the exception reaches the catch
 		// in process0.
 		BufferedImage bufferedImage =
			new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

		// The pixel size is recomputed from the whole-number width, so the columns cover the
		// rectangle edge to edge.
		double gridImageSize = (sheetRect.maxX - sheetRect.minX) / width;
		double halfSize = gridImageSize / 2.0;

		double maxZ = elevationValue[1];
		double minZ = elevationValue[0];

		// point3 and slopeAt are reused for every pixel, so no objects are made inside the loop.
		ArrayList listPoint3Q = new ArrayList(10);
		Point3d point3 = new Point3d();
		double[] slopeAt = new double[1];

			// Progress now counts pixels of this sheet.
			measureString1 = null;
    	measureCountAll = width * height;
    	measureCountCurrent = 0;

			// Row 0 of the image is the top edge, so rows start at maxY and step downward.
			for(int i = 0; i < height; i++){

				// Pixel centers sit half a pixel inside the rectangle, e.g. maxY 1500 and pixel 5
				// gives 1497.5 for row 0.
				double imageY = sheetRect.maxY - halfSize -	gridImageSize * i;

				for(int j = 0; j < width; j++){

	  	  	measureCountCurrent++;

					// Columns run from minX eastward, also at pixel centers.
					double imageX = sheetRect.minX + halfSize + gridImageSize * j;

					// Returns a point stored in the checker for this pixel center, or null when
					// none is found.
					Point3s inPoint3 = pointChecker.searchPoint(imageX, imageY, null, true);
						
					// Nothing found for the pixel, so it gets the no-data color.
					if(inPoint3 == null){
						bufferedImage.setRGB(j, i, RGB_OFFSET);//探してなにも無い
					}else{

						// The source is the raw attribute text stored by readLemForPoint1.
						String attribute = (String) inPoint3.getSource();

						// The found point's attribute decides out-of-range or water before any
						// elevation is looked up.
						if(attribute.compareTo(ALTITUDE_OUT) == 0){
							bufferedImage.setRGB(j, i, RGB_OUT);
						}else if(attribute.compareTo(ALTITUDE_WATER) == 0){
							bufferedImage.setRGB(j, i, RGB_WATER);
						}else{

							// Only X and Y are set; getAltitude computes the grid elevation and
							// writes the slope into slopeAt.
							point3.x = imageX;
							point3.y = imageY;

							// A failed grid lookup records the pixel center as a checked point;
							// this can add one entry per pixel.
							if(rectGridXY.getAltitude(point3, false, slopeAt) == false){

								Chk.wrt("DEMLemToImageAction::processPoint1 fail elevation " +
									sheetName + " xx=" + j + " yy=" + i);

								// Z -999.0 matches the Z used for the other markers.
								Point3d pt = new Point3d(imageX, imageY, -999.0);
				  			checkedCoord.addInfo(
				  				++consecutiveChecked,
				  				"グリッドから標高値が取得できない点",
				  				pt, pt);

								bufferedImage.setRGB(j, i, RGB_OFFSET);
							}else{

								//勾配範囲調整
								double slopeDegree = 0.0;
								// Brightness ratio for HSV value; 1 means no darkening.
								double slopeRatio = 0.0;

								// Negative infinity in slopeAt means no slope was given, so the
								// pixel keeps full brightness.
								if(slopeAt[0] != Double.NEGATIVE_INFINITY){

		  						slopeDegree = Math.toDegrees(slopeAt[0]);

									// Example: angle 30 and slope 60 give 1 - 30/60 = 0.5; a slope
									// of 90 gives 0.
									if(slopeDegree <= elevationAngle){
										slopeRatio = 1.0;
									}else{
										slopeRatio = 1.0 -
											(slopeDegree - elevationAngle) / (ELEVATION_ANGLE_90 - elevationAngle);
									}
									// Raises the sheet's steepest slope for the CSV, in degrees.
									if(slopeDegree > maxSlopeAt[0]){
										maxSlopeAt[0] = slopeDegree;
									}
								}else{
									slopeRatio = 1.0;
								}

								//標高の累積比率から色相を決める
								double altitudeAt =
									DEGREE_MIN - (DEGREE_MIN * getHistogramRatio(
									(inPoint3.z), histogramRatio, elevationValue));
									
								// Hue comes from the found point's own Z, not the grid elevation;
								// saturation is the dialog value and the slope ratio is the
								// brightness. Example: a cumulative ratio of 0.25 gives hue 240 -
								// 60 = 180.
								bufferedImage.setRGB(j, i, ColorUtil.hsv2rgbInt(
									altitudeAt, demLemToImageDialog.getHsvSaturation(), slopeRatio));
							}
						}
					}
				}
			}

		// A failed save only skips the success line; the world file is still written.
		if(ImageUtil.saveImageFile(bufferedImage, fileTiff, landReport) == true){
			landReport.report(Reportable.REPORT,	fileTiff.getAbsolutePath() + "を保存しました");
		}

    // The world file takes the image path with its extension replaced by .tfw.
    String fileTfwName = StringUtil.getBodyName(fileTiff.getAbsolutePath()) + ".tfw";//.tif->.tfw

    // Georeferences the image to the widened sheet rectangle at its pixel size.
    if(TFWDataUtil.writeWorldFile(fileTfwName, sheetRect,
    	bufferedImage.getWidth(), bufferedImage.getHeight(), landReport) == true){

			landReport.report(Reportable.REPORT, fileTfwName + "を保存しました");
    }

		return;
	}

  //*****************************************************************
	private void processTin0(
		File[] fileLem,
		CheckInfo checkedCoord,
		CheckInfo confirmCoord,
		ArrayList listLogQ,
		Rect3d addDataBox) {

		// Grid path: the elevation always comes from RectGridXY, and the land and water masks
		// below are built once per run from the dialog's shapefiles.
		LandReport landReport = appMediator.getLandReport();

		//陸域部
		TriPointTile regionTriPointTile = createTriPointTile(true);

		//水部
		TriPointTile waterTriPointTile = createTriPointTile(false);

		// A null mask, from an empty path or an unusable file, means that mask is not applied.
		File folderImage = new File(demLemToImageDialog.getFolderImage());

    String[] sheetName;
    Rect2d[] sheetRect;

		// The sheet list is built the same way as in processPoint0: one sheet per file in 2500
		// mode, otherwise sheets found from the union pulled in by 1.0.
		if(demLemToImageDialog.isMapLevel2500()){

    	sheetName = new String[fileLem.length];
    	sheetRect = new Rect2d[fileLem.length];

    	for(int i = 0; i < fileLem.length; i++){
    		sheetName[i] = LEMFileUtil.getSheetName(fileLem[i]);
    		sheetRect[i] = LEMFileUtil.getSheetRect(fileLem[i], landReport);

    		if(sheetName[i] == null || sheetRect[i] == null){
    			return;
    		}
    	}

		}else{

			//LEMのプラスマイナス１でとりあえず足切り
			Rect2d sheetListRect = new Rect2d();

	    // Union of all file rectangles; a file without a rectangle ends the method.
	    for(int i = 0; i < fileLem.length; i++){

	    	Rect2d sheetLemRect = LEMFileUtil.getSheetRect(fileLem[i], landReport);
	    	if(sheetLemRect == null){
	    		return;
	    	}
	    	sheetListRect.expand(sheetLemRect);
	    }

    	// The first file's name must have at least two characters for the map level.
    	int mapLevel = StringUtil.parseInt(fileLem[0].getName().substring(0, 2));

	    ArrayList listSheetName = new ArrayList(fileLem.length);
	    ArrayList listSheetRect = new ArrayList(fileLem.length);

	    // Returns the count of sheets and fills the two lists in parallel.
	    int sheetCount = SheetUtil.calcSheetRect(
	    	mapLevel, 5000, false, false,
				sheetListRect.minX + 1.0, sheetListRect.minY + 1.0,
				sheetListRect.maxX - 1.0, sheetListRect.maxY - 1.0,
				listSheetName, listSheetRect, landReport);

	    if(sheetCount == 0){
	    	return;
	    }
    	sheetName = new String[sheetCount];
    	sheetRect = new Rect2d[sheetCount];

			System.arraycopy(listSheetName.toArray(), 0, sheetName, 0, sheetCount);
			System.arraycopy(listSheetRect.toArray(), 0, sheetRect, 0, sheetCount);
		}

    // The first file's grid spacing is used for every sheet.
    double gridSize = LEMFileUtil.getGridSize(fileLem[0]);

    //オプションでオフセットされていれば、矩形をその分広げる
    for(int i = 0; i < sheetRect.length; i++){
    	// Widened by the dialog offset only when it is a multiple of the grid spacing.
    	sheetRect[i] = expandSheetRect(sheetRect[i], gridSize);
    }

    // Same 17 percent labels as in processPoint0.
    String heightHeader = "," + "0.0%";
    for(int i = 0; i < PART_NUMBER; i++){
    	String percent = Fmt.fmt(0.0625 * (i + 1) * 100.0, 2);
    	heightHeader += "," + percent + "%";
    }

  	listLogQ.add("図郭,最低標高値(m),最高標高値(m),最大勾配(度)" + heightHeader);

		double[] elevationValue = null;
		double[] histogramRatio = null;

		// In common mode the whole-run range and histogram are shared by every sheet and every CSV
		// row.
		if(demLemToImageDialog.isColorCommon()){

			elevationValue = new double[2];
	    elevationValue[0] = Double.POSITIVE_INFINITY;
	    elevationValue[1] = Double.NEGATIVE_INFINITY;
			histogramRatio = createHistogramRatioWhole(
				fileLem, elevationValue);
		}

		// Merged into the shared list after the loop, even on cancel.
		CheckInfo localCheckedCoord = new CheckInfo(1000);

    measureCountAll = sheetName.length;
    for(int i = 0; i < sheetName.length; i++){

			measureCountCurrent = i;
			measureString0 = (i + 1) + "/" + sheetName.length + " " + sheetName[i];
	  	
    	// In per-sheet mode each sheet gets a fresh min/max array.
    	if(demLemToImageDialog.isColorCommon() == false){

    		elevationValue = new double[2];//今後使いまわすのでnewする
		    elevationValue[0] = Double.POSITIVE_INFINITY;
		    elevationValue[1] = Double.NEGATIVE_INFINITY;
    	}
			// Out-parameter for the steepest slope, starting at -Infinity.
			double[] maxSlopeAt = new double[1];
			maxSlopeAt[0] = Double.NEGATIVE_INFINITY;

			//グリッド判定、図郭内のデータ読み込み
			Point3s[] sheetPoint3s = readLemForTin0(
				sheetRect[i], fileLem, gridSize, elevationValue);

			// Unlike the point path, this path reads the files only once per sheet, with no
			// PointChecker.
			if(sheetPoint3s == null || elevationValue[0] == Double.POSITIVE_INFINITY){
				continue;
			}

			// Histogram from points inside the sheet only.
			if(demLemToImageDialog.isColorCommon() == false){
				histogramRatio = createHistogramRatioEach(
					sheetRect[i], sheetPoint3s, elevationValue);
			}
			if(histogramRatio == null){
				continue;
			}

    	//点群TINは使わない
    	TriPointTile triPointTile = null;

    	// The point TIN passed on is null, so processTin1 always classifies a failed grid lookup
    	// by attributes, never by a TIN.
    	RectGridXY rectGridXY = RectGridXY.createRectGridXY(sheetPoint3s, gridSize);

    	if(rectGridXY == null){
    		continue;
    	}

    	Point3d pointCenter = new Point3d(
    		(sheetRect[i].minX + sheetRect[i].maxX) / 2.0,
    		(sheetRect[i].minY + sheetRect[i].maxY) / 2.0,
    		-999.0);

    	Polyline3d polyline = new Polyline3d(5);
  		polyline.add(sheetRect[i].minX, sheetRect[i].minY, -999.0);
  		polyline.add(sheetRect[i].maxX, sheetRect[i].minY, -999.0);
  		polyline.add(sheetRect[i].maxX, sheetRect[i].maxY, -999.0);
  		polyline.add(sheetRect[i].minX, sheetRect[i].maxY, -999.0);
  		polyline.add(sheetRect[i].minX, sheetRect[i].minY, -999.0);

    	// The outline is registered and the box widened before drawing, so a canceled sheet still
    	// appears.
    	confirmCoord.addInfo(
  			++consecutiveConfirm, sheetName[i],
				polyline, pointCenter, polyline);

    	// Widens the box process1 adds to the scene when no other data is loaded.
    	addDataBox.expand(sheetRect[i]);

			// Draws and saves this sheet's TIFF and world file.
			processTin1(sheetName[i],	sheetRect[i],	gridSize,	rectGridXY, triPointTile,
				regionTriPointTile, waterTriPointTile,
				histogramRatio, elevationValue, maxSlopeAt,
				folderImage, localCheckedCoord, confirmCoord);

			// Checked after the image is written; the canceled sheet gets no CSV row.
			if(measureCanceled){
				break;
			}

      //ヒストグラム
			double[] heightValue = new double[PART_NUMBER - 1];
			// Same quantile rule as in processPoint0: the first bin whose cumulative ratio is
			// above each sixteenth.
			double[] heightAt = new double[PART_NUMBER - 1];
      for(int j = 0; j < PART_NUMBER - 1; j++){
      	heightValue[j] = 0.0625 * (j + 1);
      }
      
      // Quantile heights are spread over this range by bin index.
      double heightDiff = elevationValue[1] - elevationValue[0];

			for(int j = 0; j < heightValue.length; j++){
				for(int k = 0; k < histogramRatio.length; k++){
					if(histogramRatio[k] > heightValue[j]){
						heightAt[j] = elevationValue[0] +
							heightDiff * k / histogramRatio.length; 
						break;
					}
				}
			}
			String heightText = "," + Fmt.fmt(elevationValue[0], 1);
			for(int j = 0; j < heightAt.length; j++){
  			heightText += "," + Fmt.fmt(heightAt[j], 1);
  		}
  		heightText += "," + Fmt.fmt(elevationValue[1], 1);

			// Same row layout as the header line.
			listLogQ.add(sheetName[i] + "," +
				elevationValue[0] + "," +
				elevationValue[1] + "," +
				Fmt.fmt(maxSlopeAt[0], 1) + heightText);

			appMediator.showReportLastRow();//レポートの最終行を表示する
    }

		// Merges the failed pixels once, after all sheets or a cancel.
		checkedCoord.merge(localCheckedCoord);
		return;
	}

  //*****************************************************************
	private void processTin1(
		String sheetName,
		Rect2d sheetRect,
		double gridSize,
		RectGridXY rectGridXY,
		TriPointTile pointTin,
		TriPointTile regionTriPointTile,
		TriPointTile waterTriPointTile,
		double[] histogramRatio,
		double[] elevationValue,
		double[] maxSlopeAt,
		File folderImage,
		CheckInfo checkedCoord,
		CheckInfo confirmCoord) {

		// Renders one sheet from grid elevations, with optional land and water masks and attribute
		// fallback.
		LandReport landReport = appMediator.getLandReport();

		// Lower-case sheet name plus .tif; an existing file is replaced.
		File fileTiff = new File(folderImage, sheetName.toLowerCase() + ".tif");

		// Same role as elevationAngle in processPoint1: slopes up to this keep full brightness.
		double maxSlope = demLemToImageDialog.getElevationAngle();

		// The width comes from the dialog and the height keeps the sheet's aspect; the 0.1 lets a
		// near-whole result round up. Example: width 1000 on a 2000 by 1500 sheet gives 750.1, so
		// 750 rows.
		int imageWidth = demLemToImageDialog.getImageWidth();
		int imageHeight = (int) (imageWidth *
			(sheetRect.maxY - sheetRect.minY) / (sheetRect.maxX - sheetRect.minX) + 0.1);

 		BufferedImage bufferedImage =
			new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);

		// Rows use the column pixel size, so the image reaches minY exactly only when the aspect
		// gives a whole number of rows.
		double gridImageSize = (sheetRect.maxX - sheetRect.minX) / imageWidth;
		double halfSize = gridImageSize / 2.0;

		// Reused for every pixel; getAltitude fills point3.z and slopeAt.
		Point3d point3 = new Point3d();
		double[] slopeAt = new double[1];

			// Progress counts pixels for this sheet.
			measureString1 = null;
    	measureCountAll = imageWidth * imageHeight;
    	measureCountCurrent = 0;

			// Row 0 is the top of the image, at maxY.
			for(int i = 0; i < imageHeight; i++){

				// Pixel centers are half a pixel inside the top edge.
				double imageY = sheetRect.maxY - halfSize -
					gridImageSize * i;

				for(int j = 0; j < imageWidth; j++){

	  	  	measureCountCurrent++;

					// Column centers step east from minX.
					double imageX = sheetRect.minX + halfSize +
						gridImageSize * j;

					// The land mask is checked first, so a pixel outside land is never painted as
					// water even if it lies in a water polygon.
					if(regionTriPointTile != null && regionTriPointTile.isInTriangle(imageX, imageY) == false){
						bufferedImage.setRGB(j, i, RGB_OUT);//陸域部外
						continue;
					}

					// Inside a water polygon, the pixel is painted water and no elevation is read.
					if(waterTriPointTile != null && waterTriPointTile.isInTriangle(imageX, imageY) == true){
						bufferedImage.setRGB(j, i, RGB_WATER);//水部内
						continue;
					}

					// Only X and Y are set; on success getAltitude puts the elevation in point3.z.
					point3.x = imageX;
					point3.y = imageY;

					// A failed grid lookup falls back to the point TIN when one is given,
					// otherwise to the attributes of the grid cell.
					if(rectGridXY.getAltitude(point3, false, slopeAt) == false){

						//グリッドから標高値が取得できない　範囲外か確認(グリッド間隔が広いので)
						if(pointTin == null){
							// A null attribute list means nothing is known at this position, so
							// the pixel gets the no-data color.
							String[] attribute = rectGridXY.getAttribute(point3.x, point3.y);
							// Without attributes the position is not recorded as a checked point.
							if(attribute == null){
								bufferedImage.setRGB(j, i, RGB_OFFSET);
								continue;
							}

							// An out-of-range attribute wins over a water attribute when the cell
							// has both.
							boolean isFound = false;
							for(int k = 0; k < attribute.length; k++){
								if(attribute[k].compareTo(ALTITUDE_OUT) == 0){
									bufferedImage.setRGB(j, i, RGB_OUT);//範囲外
									isFound = true;
									break;
								}
							}
							// Water is searched only when no out-of-range attribute was found.
							if(isFound == false){
								for(int k = 0; k < attribute.length; k++){
									if(attribute[k].compareTo(ALTITUDE_WATER) == 0){
										bufferedImage.setRGB(j, i, RGB_WATER);//水部内
										isFound = true;
										break;
									}
								}
							}
							//ここから先はTINがハミ出しているだけ
							if(isFound == false){
								// Neither attribute was found, so the position is recorded as a
								// checked point and painted no-data.
								Chk.wrt("DEMLemToImageAction::processTin1 fail elevation attribute " +
									sheetName + " xx=" + j + " yy=" + i);

								Point3d pt = new Point3d(point3.x, point3.y, -999.0);
								checkedCoord.addInfo(
									++consecutiveChecked,
									"グリッドから標高も属性も取得できない",
									pt, pt);
								bufferedImage.setRGB(j, i, RGB_OFFSET);
							}
							// Every attribute-path pixel stops here and never reaches the color
							// step.
							continue;
						}else{

					  // TIN path: the elevation is written into point3.z, and a failure records
					  // the pixel and paints it no-data.
					  if(pointTin.getElevationOnTin(point3) == false){

							Point3d pt = new Point3d(point3.x, point3.y, -999.0);
							checkedCoord.addInfo(
								++consecutiveChecked,
								"TINから標高取得できない",
								pt, pt);
								bufferedImage.setRGB(j, i, RGB_OFFSET);
								continue;
					  }
					  
						// Receives the position found by getMostSlopeOn, used to measure the
						// slope.
						Point3d slopePoint3 = new Point3d();

						// Tries getMostSlopeOn first with true and then with false; only when both
						// return null is the pixel recorded and painted no-data.
						if(pointTin.getMostSlopeOn(true, point3, slopePoint3, null) == null){
							if(pointTin.getMostSlopeOn(false, point3, slopePoint3, null) == null){

								Point3d pt = new Point3d(point3.x, point3.y, -999.0);
								checkedCoord.addInfo(
									++consecutiveChecked,
									"TINから傾斜角取得できない",
									pt, pt);

								bufferedImage.setRGB(j, i, RGB_OFFSET);
								continue;
							}
						}
						
						// Horizontal distance to the slope point, used as the run in atan2.
						double dx = slopePoint3.x - point3.x;
						double dy = slopePoint3.y - point3.y;
						double sloped = Math.sqrt(dx * dx + dy * dy);

						// The slope is the absolute rise over run angle in radians, e.g. a 10 m
						// rise over 10 m gives 45 degrees.
						slopeAt[0] = Math.atan2(slopePoint3.z - point3.z, sloped);
						slopeAt[0] = Math.abs(slopeAt[0]);
						}
					}

						//勾配範囲調整
						double slopeDegree = 0.0;
						// Value channel of the color; 1 means full brightness.
						double slopeRatio = 0.0;

						// Negative infinity means no slope is known, so brightness stays full.
						if(slopeAt[0] != Double.NEGATIVE_INFINITY){

		  					slopeDegree = Math.toDegrees(slopeAt[0]);

							// Example: angle 30 and slope 45 give 1 - 15/60 = 0.75.
							if(slopeDegree <= maxSlope){
								slopeRatio = 1.0;
							}else{
								slopeRatio = 1.0 -
									(slopeDegree - maxSlope) / (ELEVATION_ANGLE_90 - maxSlope);
							}
							// Raises the sheet's steepest slope for the CSV.
							if(slopeDegree > maxSlopeAt[0]){
								maxSlopeAt[0] = slopeDegree;
							}
						}else{
							slopeRatio = 1.0;
						}

						//標高の累積比率から色相を決める
						double altitudeAt =
							DEGREE_MIN - (DEGREE_MIN * getHistogramRatio(
							(point3.z), histogramRatio, elevationValue));
							
						// Hue comes from the grid elevation in point3.z through the histogram;
						// saturation is the dialog value and the slope ratio is the brightness.
						bufferedImage.setRGB(j, i, ColorUtil.hsv2rgbInt(
							altitudeAt, demLemToImageDialog.getHsvSaturation(), slopeRatio));
				}
			}

		// A failed save only skips the report line; the world file is still written.
		if(ImageUtil.saveImageFile(bufferedImage, fileTiff, landReport) == true){
			landReport.report(Reportable.REPORT,	fileTiff.getAbsolutePath() + "を保存しました");
		}

    // Same base name as the TIFF, with .tfw.
    String fileTfwName = StringUtil.getBodyName(fileTiff.getAbsolutePath()) + ".tfw";//.tif->.tfw

    // Georeferences the image to the sheet rectangle at its pixel size.
    if(TFWDataUtil.writeWorldFile(fileTfwName, sheetRect,
    	bufferedImage.getWidth(), bufferedImage.getHeight(), landReport) == true){

			landReport.report(Reportable.REPORT, fileTfwName + "を保存しました");
    }

		return;
	}

  //*****************************************************************
	/**
	陸域部または水部の、TriPointTileを作成する
	@param isRegion 陸域部:true 水部:false
	*/
  private TriPointTile createTriPointTile(boolean isRegion){

		// Every failure below returns null after a warning dialog, so the run goes on without that
		// mask.
		LandReport landReport = appMediator.getLandReport();

		// An empty or null path is not an error; it just means no mask.
		String shpName = null;
		if(isRegion == true){
			shpName = demLemToImageDialog.getShpRegion();//陸域部
			if(shpName == null || shpName.length() == 0){
				return null;
			}
		}else{
			shpName = demLemToImageDialog.getShpWater();//水部
			if(shpName == null || shpName.length() == 0){
				return null;
			}
		}

		// The file is checked for existence before SHPReadAction is asked to read it.
		File shpFile = new File(shpName);
		if(shpFile.exists() == false){
			appMediator.showWarningDialog(MENU_NAME,
				"ファイル[" + shpName + "]がありません");
			return null;
		}
		// Reads the shapefile through the shared shape reader; null means it could not be read.
		SHPData shpData = SHPReadAction.readShpFile(shpFile, appMediator);
		if(shpData == null){
			appMediator.showWarningDialog(MENU_NAME,
				"ファイル[" + shpName + "]が読み込めません");
			return null;
		}
		// A polyline file is converted to polygons in place and a report line notes it; a failed
		// conversion rejects the file.
		if(shpData.isPolyline() == true){
			boolean ret = shpData.changePolylineToPolygon();
			if(ret == false){
				appMediator.showWarningDialog(MENU_NAME,
					"ファイル[" + shpName + "]はポリラインのシェープファイルで、ポリゴンへの変換ができません");
				return null;
			}
			landReport.report(Reportable.REPORT,
				"ファイル[" + shpName + "]はポリラインのシェープファイルで、ポリゴンとみなします");
		}
		// Anything other than a polygon file at this point is rejected.
		if(shpData.isPolygon() == false){
			appMediator.showWarningDialog(MENU_NAME,
				"ファイル[" + shpName + "]はポリゴンのシェープファイルではありません");
			return null;
		}
		// Only records that are still alive are used; null means there are none.
		SHPRecord[] shpRecordAlive = shpData.getRecordArrayAlive();

		if(shpRecordAlive == null){
			appMediator.showWarningDialog(MENU_NAME,
				"ファイル[" + shpName + "]にはレコードがありません");
			return null;
		}

		// Reports the record count before the per-record ring checks.
		landReport.report(Reportable.REPORT, shpName + "のレコード数=" + shpRecordAlive.length);
		// For each record, rings are counted by the sign of their area: negative as right-turning,
		// positive as left-turning, zero as degenerate. These checks only warn; the TIN is still
		// built.
		for(int i = 0; i < shpRecordAlive.length; i++){

			int rightCount = 0;
			int leftCount = 0;
			int zeroCount = 0;

			// Only the alive elements of the record are counted.
			SHPElem[] shpElems = shpRecordAlive[i].getShpElemsAlive();

			// Counts the rings of this one record.
			for(int j = 0; j < shpElems.length; j++){
				// Each element is cast to SHPPolyline, so a record holding any other element type
				// throws here.
				SHPPolyline shpPolygon = (SHPPolyline) shpElems[j];
				double area2d = shpPolygon.getArea2D();
				// A negative area is counted as a right-turning ring.
				if(area2d < 0){
					rightCount++;
				}else if(area2d > 0){
					leftCount++;
				}else{
					zeroCount++;
				}
			}
			// Warns when a record has left-turning rings but no right-turning ones, e.g. two rings
			// of positive area give right 0 and left 2.
			if(leftCount > 0 && rightCount == 0){//右回り無し左回りあり
				landReport.report(Reportable.WARNING,
					shpName + "の" + (i + 1) + "番目のレコードは" +
					"右回りポリゴン数=" + rightCount + "、" +
					"左回りポリゴン数=" + leftCount + "です");
			}
			// Zero-area rings are reported separately from the turning counts.
			if(zeroCount > 0){
				landReport.report(Reportable.WARNING,
					shpName + "の" + (i + 1) + "番目のレコードに面積ゼロのポリゴンがあります");
			}
		}

		// The mask is a triangulation of all the file's polygons; pixels are tested against it
		// with isInTriangle.
		TriPointTile triPointTile = SHPTinUtil.createPolygonTin(shpData, landReport);

		if(triPointTile == null){
			appMediator.showWarningDialog(MENU_NAME,
				"ファイル[" + shpName + "]のポリゴンからTINが作成できません");
			return null;
		}
		return triPointTile;
	}

  //*****************************************************************
	/** 点群からTINを作成する */
  private TriPointTile createTriPointTile(Point3d[] point3ds, String message){

		// Builds a TIN from raw points and treats both a null result and an empty one as failure,
		// with a report warning naming the message.
		LandReport landReport = appMediator.getLandReport();

		TriPointTile triPointTile = null;

		// The frame is passed along to TINUtil with the points.
		triPointTile = TINUtil.createPointTIN(point3ds, appMediator.getLandFrame());

		if(triPointTile == null){
			landReport.report(Reportable.WARNING,
				message + "のTINが作成できません");
			return null;
		}
		// A TIN with no triangles is handled the same as a null one.
		if(triPointTile.size() == 0){
			landReport.report(Reportable.WARNING,
				message + "のTINが作成できません");
			return null;
		}
		return triPointTile;
	}

  //*****************************************************************
	//グリッド単独で読み込む
	private PointChecker readLemForPoint0(
		Rect2d sheetRect, File[] fileLem, double gridSize, double[] elevationValue){

		// Builds a nearest-point index over the sheet plus one grid cell of margin; null means no
		// point was loaded.
		LandReport landReport = appMediator.getLandReport();

		// The margin of one grid cell on each side gives pixels at the sheet edge neighbours
		// outside it.
		Rect2d gridAreaRect = new Rect2d(
			sheetRect.minX - gridSize, sheetRect.minY - gridSize,
			sheetRect.maxX + gridSize, sheetRect.maxY + gridSize);

		// The capacity is taken from the fixed sheet constants, not from this sheet's real size.
		PointChecker pointChecker = new PointChecker(
			gridAreaRect,
			(int) (SHEET_WIDTH / gridSize + 2 + 0.00001) * (int) (SHEET_HEIGHT / gridSize + 2 + 0.00001),
			POINT_PER_TILE);

    // Every file is checked against the search area; only intersecting files are parsed.
    for(int i = 0; i < fileLem.length; i++){

    	Rect2d sheetRectLem = LEMFileUtil.getSheetRect(fileLem[i], landReport);

    	// A file without a rectangle, or one outside the search area, is skipped without being
    	// parsed.
    	if(sheetRectLem == null || sheetRectLem.isIntersect(gridAreaRect) == false){
    		continue;
    	}

			//データ読み込み
			readLemForPoint1(fileLem[i], sheetRectLem, 
				sheetRect, gridAreaRect, pointChecker, elevationValue);
    }

	  // Zero points means nothing to draw, and processPoint0 skips the sheet.
	  if(pointChecker.getPointCount() == 0){
    	return null;
	  }

		return pointChecker;
	}

  //*****************************************************************
	private void readLemForPoint1(
		File fileLem,
		Rect2d sheetRectLem,
		Rect2d sheetRect,
		Rect2d gridAreaRect,
		PointChecker pointChecker,
		double[] elevationValue){

		LandReport landReport = appMediator.getLandReport();

			// Parses one LEM file from scratch for each call.
			LEMParseData lemParseData = new LEMParseData();

			// A file that fails to parse or has no points adds nothing and is not otherwise
			// reported here.
			if(lemParseData.readLemFile(fileLem, landReport) == false){
	     return;
	    }
			// Each point's source holds its attribute text.
			Point2s[] point2s = lemParseData.getPoint2s();
			if(point2s == null){
	     return;
	    }
			ArrayList listPt = new ArrayList(point2s.length);

			// Every point of the file is added, including those outside the search area.
			for(int i = 0; i < point2s.length; i++){

				double x = point2s[i].x;
				double y = point2s[i].y;

				// The attribute is stored as the point's source so processPoint1 can classify the
				// pixel later.
				String attribute = (String) point2s[i].getSource();

				//属性(string)を数値の標高にする
				double altitude = StringUtil.parseDouble(attribute) / 10.0;

				// Attributes are stored as tenths, so "123" becomes 12.3. Out-of-range and water
				// attributes are converted the same way and still stored, but they are kept out of
				// the min/max below.
				pointChecker.addPoint(x, y, altitude, attribute, true);

				// A null range array means only loading is wanted, with no min/max.
				if(elevationValue == null){//最初からダメ
					continue;
				}
				// Points in the margin are loaded for lookup but do not widen the range.
				if(sheetRect.isInside(point2s[i].x, point2s[i].y) == false){//寄り道は読み込むが計算はしない
					continue;
				}
				// Out-of-range and water points never count toward the elevation range.
				if(attribute.compareTo(ALTITUDE_OUT) == 0){//範囲外
					continue;
				}else if(attribute.compareTo(ALTITUDE_WATER) == 0){//水部
					continue;
				}

				// Running min and max of valid elevations inside the sheet.
				if(altitude < elevationValue[0]){
					elevationValue[0] = altitude;
				}
				if(altitude > elevationValue[1]){
					elevationValue[1] = altitude;
				}
    	}
		return;
	}

  //*****************************************************************
	//グリッド単独で読み込む
	private Point3s[] readLemForTin0(
		Rect2d sheetRect, File[] fileLem, double gridSize, double[] elevationValue){

		LandReport landReport = appMediator.getLandReport();

		// One grid cell of margin, as in readLemForPoint0, so grid cells at the sheet edge have
		// neighbours.
		Rect2d gridAreaRect = new Rect2d(
			sheetRect.minX - gridSize, sheetRect.minY - gridSize,
			sheetRect.maxX + gridSize, sheetRect.maxY + gridSize);

		// Points from every intersecting file are gathered here; the initial capacity only limits
		// early regrowth.
		ArrayList listPoint3s = new ArrayList(100000);

    // Only files whose rectangle meets the search area are parsed.
    for(int i = 0; i < fileLem.length; i++){

    	Rect2d sheetRectLem = LEMFileUtil.getSheetRect(fileLem[i], landReport);

    	// Files outside the area are not opened at all.
    	if(sheetRectLem == null || sheetRectLem.isIntersect(gridAreaRect) == false){
    		continue;
    	}

			//データ読み込み
			readLemForTin1(fileLem[i], sheetRectLem, 
				sheetRect, gridAreaRect, listPoint3s, elevationValue);
    }

	  // No point gathered gives null, and the caller skips the sheet.
	  if(listPoint3s.isEmpty()){
    	return null;
	  }
		// Copies the list into a typed array for RectGridXY.
		Object[] oPoint3s = listPoint3s.toArray();
		Point3s[] point3s = new Point3s[oPoint3s.length];
		System.arraycopy(oPoint3s, 0, point3s, 0, oPoint3s.length);

		return point3s;
	}

  //*****************************************************************
	private void readLemForTin1(
		File fileLem,
		Rect2d sheetRectLem,
		Rect2d sheetRect,
		Rect2d gridAreaRect,
		ArrayList listPoint3s,
		double[] elevationValue){

		LandReport landReport = appMediator.getLandReport();

			// Each call parses the file again.
			LEMParseData lemParseData = new LEMParseData();

			if(lemParseData.readLemFile(fileLem, landReport) == false){
	     return;
	    }
			Point2s[] point2s = lemParseData.getPoint2s();
			if(point2s == null){
	     return;
	    }

			for(int i = 0; i < point2s.length; i++){

				double x = point2s[i].x;
				double y = point2s[i].y;

				String attribute = (String) point2s[i].getSource();

				// Out-of-range and water points get Z -999.0, which the histogram's z <= -999.0
				// test skips; their attribute text stays on the point.
				double altitude = 0.0;
				// Only attributes that are neither out-of-range nor water are converted, in
				// tenths: "456" becomes 45.6.
				if(attribute.compareTo(ALTITUDE_OUT) == 0){//範囲外
					altitude = -999.0;
				}else if(attribute.compareTo(ALTITUDE_WATER) == 0){//水部
					altitude = -999.0;
				}else{//属性(string)を数値の標高にする
					altitude = StringUtil.parseDouble(attribute) / 10.0;
				}
				// Every point is kept, margin included, so the grid can cover the sheet edges.
				listPoint3s.add(new Point3s(x, y, altitude, attribute));

				if(elevationValue == null){//最初からダメ
					continue;
				}
				// Only valid points inside the sheet widen the range, the same rule
				// readLemForPoint1 uses.
				if(sheetRect.isInside(point2s[i].x, point2s[i].y) == false){//寄り道は読み込むが計算はしない
					continue;
				}
				if(attribute.compareTo(ALTITUDE_OUT) == 0){//範囲外
					continue;
				}else if(attribute.compareTo(ALTITUDE_WATER) == 0){//水部
					continue;
				}

				if(altitude < elevationValue[0]){
					elevationValue[0] = altitude;
				}
				if(altitude > elevationValue[1]){
					elevationValue[1] = altitude;
				}
    	}
		return;
	}

  //*****************************************************************
	private double[] createHistogramRatioEach(
		Rect2d sheetRect,
		Point3s[] sheetPoint3s,
		double[] elevationValue) {

		// Bins are 0.1 m wide and the ends are cut toward zero: min 12.34 and max 15.0 give 123
		// and 150, so 28 bins.
		int deciMin = (int) (elevationValue[0] * 10.0);//小数第一位以降を捨てる
		int deciMax = (int) (elevationValue[1] * 10.0);

		// Reached only when the range is inverted, for example when it is still at its start
		// values; null makes the caller skip the sheet.
		if(deciMin > deciMax){

			ErrorLog.println(
				"DEMLemToImageAction::setHistogram" +
				" deciMin=" + deciMin + " deciMax=" + deciMax);
				return null;
		}
		// One counter per 0.1 m bin from the minimum.
		int[] number = new int[deciMax - deciMin + 1];
		int sum = 0;

		for(int i = 0; i < sheetPoint3s.length; i++){

			// Out-of-range and water points, stored with Z -999.0, are left out.
			if(sheetPoint3s[i].z <= -999.0){//範囲外か水部
				continue;
			}
			// Margin points are not counted, so the histogram matches the sheet-only min/max.
			if(sheetRect.isInside(sheetPoint3s[i].x, sheetPoint3s[i].y) == false){//寄り道はスキップ
				continue;
			}

			// The index is measured from the exact minimum: z 15.0 with min 12.34 gives 26, inside
			// the 28 bins.
			int index = (int) ((sheetPoint3s[i].z - elevationValue[0]) * 10.0);

			// An index outside the bins is only logged; that point is counted neither in a bin nor
			// in sum.
			if(index < 0 || index >= number.length){

				Chk.wrt("DEMLemToImageAction::setHistogram" +
					" index=" + index +
					" z=" + sheetPoint3s[i].z +
					" min=" + elevationValue[0] +
					" max=" + elevationValue[1]);
			}else{
				number[index]++;
				sum++;
			}
		}

		// Entry i is the share of counted points in bins below i, so it is cumulative and starts
		// at 0.
		double[] histogramRatio = new double[number.length];
		histogramRatio[0] = 0.0;

 		// Each entry uses the total before adding its own bin: counts [2,3,5] give [0, 0.2, 0.5].
 		int summed = number[0];
   	for(int i = 1; i < number.length; i++){
 			histogramRatio[i] = (double) summed / sum;
 			summed += number[i];
   	}
		// The last entry is forced to 1.0, so [2,3,5] ends as [0, 0.2, 1.0], and a single bin
		// gives [1.0].
		histogramRatio[histogramRatio.length - 1] = 1.0;

		return histogramRatio;
	}

  //*****************************************************************
	private double getHistogramRatio(
		double altitude,
		double[] histogramRatio,
		double[] elevationValue){

		//小数第一位以降を捨てる
		int xx = (int) ((altitude - elevationValue[0]) * 10.0);

		// Example: min 10 and altitude 10.37 give bin 3, so the result is histogramRatio[3].
		// Anything below the minimum gives 0 and anything past the last bin gives 1.
		if(xx < 0){
			return 0.0;
		}else if(xx >= histogramRatio.length){
			return 1.0;
		}else{
			return histogramRatio[xx];
		}
	}

  //*****************************************************************
	private Rect2d expandSheetRect(Rect2d sheetRect, double gridSize){

		// Called once per sheet, so a bad offset produces one warning for each sheet.
		LandReport landReport = appMediator.getLandReport();

		// The offset is a whole number from the dialog.
		int sheetOffset = demLemToImageDialog.getSheetOffset();

		// When the offset is not a multiple of the grid spacing, the rectangle is returned as it
		// is, so pixel centers stay on the grid.
		if(Geom1d.isMultiple(sheetOffset, gridSize) == false){
			landReport.report(Reportable.WARNING,
				"図郭オフセット=" + sheetOffset +
				"はグリッドの間隔=" + gridSize +
				"の倍数ではありません");
			return sheetRect;
		}

		// Example: offset 10 on a 2000 m wide sheet gives 2020 m, and with 5 m grid processPoint1
		// makes 404 pixels.
		return new Rect2d(
			sheetRect.minX - sheetOffset, sheetRect.minY - sheetOffset,
			sheetRect.maxX + sheetOffset, sheetRect.maxY + sheetOffset);
	}

  //*****************************************************************
	//ヒストグラムを処理対象全体から取得
	private double[] createHistogramRatioWhole(
		File[] fileLem,		double[] elevationValue) {

		// Reads every file twice: first for the overall range of valid elevations, then to fill
		// the 0.1 m bins. One unreadable file aborts with null, and every sheet is then skipped.
		LandReport landReport = appMediator.getLandReport();

    // First pass: range only, over all points of all files whatever sheet they fall in.
    for(int i = 0; i < fileLem.length; i++){

			LEMParseData lemParseData = new LEMParseData();

			// Any file that fails to parse, or has no points, ends the whole histogram with null.
			if(lemParseData.readLemFile(fileLem[i], landReport) == false){
	     return null;
	    }
			Point2s[] point2s = lemParseData.getPoint2s();
			if(point2s == null){
	     return null;
	    }
			ArrayList listPoint3s = new ArrayList(point2s.length);

	    for(int j = 0; j < point2s.length; j++){

  			double x = point2s[j].x;
  			double y = point2s[j].y;

				String attribute = (String) point2s[j].getSource();

				if(attribute.compareTo(ALTITUDE_OUT) == 0){//範囲外
					continue;
				}else if(attribute.compareTo(ALTITUDE_WATER) == 0){//水部
					continue;
				}

				//属性(string)を数値の標高にする
				double z = StringUtil.parseDouble(attribute) / 10.0;

				// Running min and max over every valid point in every file.
				if(z < elevationValue[0]){
					elevationValue[0] = z;
				}
				if(z > elevationValue[1]){
					elevationValue[1] = z;
				}
	    }
	  }

	  // When no valid point exists the range is still +Infinity to -Infinity, so this reports a
	  // warning and returns null.
	  if(elevationValue[0] > elevationValue[1]){

			Chk.wrt("DEMLemToImageAction::createHistogramRatioWhole" +
				" elevationValue[0]=" + elevationValue[0] +
				" elevationValue[1]=" + elevationValue[1]);

  		landReport.report(Reportable.WARNING,
  			"LEMファイル全体で、Z値が有効な点がありません");
    	return null;
		}

		// Same 0.1 m bins as createHistogramRatioEach, cut toward zero.
		int deciMin = (int) (elevationValue[0] * 10.0);//小数第一位以降を捨てる
		int deciMax = (int) (elevationValue[1] * 10.0);

		if(deciMin > deciMax){

			ErrorLog.println(
				"DEMLemToImageAction::createHistogramRatioWhole" +
				" deciMin=" + deciMin + " deciMax=" + deciMax);
				return null;
		}
		// One counter per 0.1 m bin across the whole run.
		int[] number = new int[deciMax - deciMin + 1];
		int sum = 0;

    // Second pass re-reads every file to fill the bins.
    for(int i = 0; i < fileLem.length; i++){

			LEMParseData lemParseData = new LEMParseData();

			if(lemParseData.readLemFile(fileLem[i], landReport) == false){
	     return null;
	    }
			Point2s[] point2s = lemParseData.getPoint2s();
			if(point2s == null){
	     return null;
	    }
			ArrayList listPoint3s = new ArrayList(point2s.length);

	    for(int j = 0; j < point2s.length; j++){

  			double x = point2s[j].x;
  			double y = point2s[j].y;

				String attribute = (String) point2s[j].getSource();

				double z = 0.0;
				// Out-of-range and water points are skipped before any binning.
				if(attribute.compareTo(ALTITUDE_OUT) == 0){//範囲外
					z = -999.0;
					continue;
				}else if(attribute.compareTo(ALTITUDE_WATER) == 0){//水部
					z = -999.0;
					continue;
				}else{//属性(string)を数値の標高にする
					z = StringUtil.parseDouble(attribute) / 10.0;
				}

				// The bin is measured from the exact overall minimum.
				int index = (int) ((z - elevationValue[0]) * 10.0);

				// An index outside the bins is only logged, not counted.
				if(index < 0 || index >= number.length){

					Chk.wrt("DEMLemToImageAction::createHistogramRatioWhole" +
						" index=" + index +
						" z=" + z +
						" min=" + elevationValue[0] +
						" max=" + elevationValue[1]);
				}else{
					number[index]++;
					sum++;
				}
			}
		}

		// Cumulative share of points in bins below each index, the same construction as the
		// per-sheet version.
		double[] histogramRatio = new double[number.length];
		histogramRatio[0] = 0.0;

 		int summed = number[0];
   	for(int i = 1; i < number.length; i++){
 			histogramRatio[i] = (double) summed / sum;
 			summed += number[i];
   	}
		// Forced to 1.0 so every quantile threshold below 1 finds a bin.
		histogramRatio[histogramRatio.length - 1] = 1.0;

		return histogramRatio;
	}
}
