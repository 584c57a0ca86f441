/*
 * Finds, tile by tile, where a ground surface is sharply curved and where it is steep, using
 * elevation GeoTIFF files. The steps run in a chain, process00 through process06, and each step
 * calls the next. Only the GeoTIFF headers are read at first, to get the combined extent, and that
 * extent is split into map sheets. For each sheet, the elevation grid is loaded with a margin
 * around it. From that grid a Mexican-hat wavelet grid and a maximum-tilt-angle grid are computed.
 * The hat values are clipped to the sheet and, optionally, to a range polygon, then written out as
 * any of these: TIFF, CSV histogram, colored images, LAS points and contour images. Every step
 * reads its settings from the shared dialog field, so processDialog or processDialogForBatch must
 * run first, and the inherited measureCanceled flag is checked between the costly stages.
 */
package ixdefen.main.tif;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFReaderUtil;
import ixdefen.file.image.ImageTrial;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.las.LASSaveUtil;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.file.tif.TIFElevReadInfo;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3c;
import ixdefen.geometry.Point3cUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYContour;
import ixdefen.geometry.RectGridXYUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.DrawUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.CounterInt;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SetIntInt;
import ixdefen.util.SheetSet;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * Menu action that keeps one dialog for all runs and reports progress through the inherited
 * landReport, measureString0/measureString1 and measureCanceled fields.
 */
public class TIFFElevFallenRocks1Action extends WelraTroAction{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Passed to the superclass and reused as the title of warnings and as the prefix of the
	 * license error message.
	 */
	private static final String MENU_NAME = "TIFF(標高)から落石(図郭別)";
	
	/**
	 * Created on the first processDialog or processDialogForBatch call and reused after that;
	 * every process step reads its settings from here, so it must not be null when process00 runs.
	 */
	private TIFFElevFallenRocks1Dialog tiffElevFallenRocks1Dialog;
	
	/**
	 * Tilt angle in degrees at which shading and gray scale reach full strength; for example, 35
	 * degrees gives a ratio of 0.5 and 70 degrees or more gives 1.
	 */
	private static final double SLOPE_ANGLE_DEGREE_70                   = 70.0;  // 急崖 70度とする
	/**
	 * Alpha is zero, so pixels that receive no data point stay fully transparent.
	 */
	private static final int    ARGB_BACKGROUND = 0x00ffffff;
	
	/**
	 * Contour images are drawn at five times the pixel size of the other images, and every fifth
	 * contour interval is drawn in red.
	 */
	private static final int IMAGE_RATIO_FOR_CONTOUR_5 = 5;   // 等高線を書くときに画像を拡大する割合 5倍
	
	public TIFFElevFallenRocks1Action(boolean hasLicense, AppMediator appMediator){
		super(MENU_NAME, hasLicense, appMediator);
	}
	
	/**
	 * Only ever raises the flag to true and never clears it, so a license seen once stays in
	 * effect for this instance.
	 */
	private void processCheckLicense(){
		if(AppOpt.isLicenseOK() == true){
			this.hasLicense = true;
		}
	}
	
	@Override
	public boolean processDialog(){
		processCheckLicense();
		if(this.hasLicense == false){
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します");
		}
		//****************************************************************
		super.measureInitialize();
		//****************************************************************
		String dialogName = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		
		// The first call builds, packs and centers the dialog; later calls only re-initialize it,
		// so its size and position are kept.
		if(this.tiffElevFallenRocks1Dialog == null){
			this.tiffElevFallenRocks1Dialog = new TIFFElevFallenRocks1Dialog(MENU_NAME, dialogName, null, appMediator);
			this.tiffElevFallenRocks1Dialog.initialize();
			this.tiffElevFallenRocks1Dialog.pack();
			this.tiffElevFallenRocks1Dialog.setLocationToCenter(landFrame);
		}else{
			this.tiffElevFallenRocks1Dialog.initialize();
		}
		this.tiffElevFallenRocks1Dialog.setVisible(true);
		// Returns false when the dialog is closed without OK, which tells the caller not to run
		// process00.
		if(this.tiffElevFallenRocks1Dialog.isOK() == false){
			return false;
		}
		return true;
	}
	
	/**
	 * Batch variant: it shows no license warning and never makes the dialog visible, and an
	 * existing dialog reloads its settings from fileIni before initialize.
	 */
	public void processDialogForBatch(File fileIni, Reportable batchReport){
		processCheckLicense();
		String dialogName = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		
		if(this.tiffElevFallenRocks1Dialog == null){
			this.tiffElevFallenRocks1Dialog = new TIFFElevFallenRocks1Dialog(MENU_NAME, dialogName, fileIni, appMediator);
			this.tiffElevFallenRocks1Dialog.initialize();
			this.tiffElevFallenRocks1Dialog.pack();
			this.tiffElevFallenRocks1Dialog.setLocationToCenter(landFrame);
		}else{
			this.tiffElevFallenRocks1Dialog.updateIni(true, fileIni);
			this.tiffElevFallenRocks1Dialog.initialize();
		}
	}
	
	@Override
	public boolean process00(CheckInfo ruikeiCheckInfo, CheckInfo windowsCheckInfo, Rect3d measuredRect3d){
		process01(ruikeiCheckInfo, windowsCheckInfo, measuredRect3d);
		// Always true, whatever happened in the chained steps.
		return true;  // 他の計測をしないので、必ずtrue
	}
	
	/**
	 * A missing license is only logged as an error; processing continues and hasLicense is handed
	 * to each writer later.
	 */
	public void process01(CheckInfo ruikeiCheckInfo, CheckInfo windowsCheckInfo, Rect3d measuredRect3d){
		// ***** ライセンスのチェック *****
		if(this.hasLicense == false){
			this.landReport.report(Reportable.LVL_4_ERROR, this.menuName + " - ライセンスが設定されていません");
		}
		process02(ruikeiCheckInfo, windowsCheckInfo, measuredRect3d);
	}
	
	/**
	 * Writes the dialog settings to the report before any file is touched, so a report shows the
	 * parameters even if input checks stop the run.
	 */
	public void process02(CheckInfo ruikeiCheckInfo, CheckInfo windowsCheckInfo, Rect3d measuredRect3d){
		// ***** レポートにダイアログの情報を書く、いつでも同じことが可能 *****
		double scalingValue = tiffElevFallenRocks1Dialog.getScalingValue(this.landReport);
		this.landReport.report(Reportable.LVL_3_INFO, "スケール = " + scalingValue);
		
		int mexicanHatExpand = tiffElevFallenRocks1Dialog.getMexicanHatExpand();
		// A value n means a window of 2n+1 grid cells per side; for example, 5 gives 11x11. Values
		// outside 3 to 12 only produce an error-log line, and processing goes on.
		switch(mexicanHatExpand){
		case 3:
			this.landReport.report(Reportable.LVL_3_INFO, "メキシカンハットの計算範囲（グリッドの範囲） = 7x7");
			break;
		case 4:
			this.landReport.report(Reportable.LVL_3_INFO, "メキシカンハットの計算範囲（グリッドの範囲） = 9x9");
			break;
		case 5:
			this.landReport.report(Reportable.LVL_3_INFO, "メキシカンハットの計算範囲（グリッドの範囲） = 11x11");
			break;
		case 6:
			this.landReport.report(Reportable.LVL_3_INFO, "メキシカンハットの計算範囲（グリッドの範囲） = 13x13");
			break;
		case 7:
			this.landReport.report(Reportable.LVL_3_INFO, "メキシカンハットの計算範囲（グリッドの範囲） = 15x15");
			break;
		case 8:
			this.landReport.report(Reportable.LVL_3_INFO, "メキシカンハットの計算範囲（グリッドの範囲） = 17x17");
			break;
		case 9:
			this.landReport.report(Reportable.LVL_3_INFO, "メキシカンハットの計算範囲（グリッドの範囲） = 19x19");
			break;
		case 10:
			this.landReport.report(Reportable.LVL_3_INFO, "メキシカンハットの計算範囲（グリッドの範囲） = 21x21");
			break;
		case 11:
			this.landReport.report(Reportable.LVL_3_INFO, "メキシカンハットの計算範囲（グリッドの範囲） = 23x23");
			break;
		case 12:
			this.landReport.report(Reportable.LVL_3_INFO, "メキシカンハットの計算範囲（グリッドの範囲） = 25x25");
			break;
		default:
			ErrorLog.println("TIFFElevFallenRocks1Action::process02 no report for mexicanHatExpand = " + mexicanHatExpand);
			break;
		}
		
		double psiTintsMin = tiffElevFallenRocks1Dialog.getPsiTintsMin();
		double psiTintsMax = tiffElevFallenRocks1Dialog.getPsiTintsMax();
		this.landReport.report(Reportable.LVL_3_INFO, "段彩するメキシカンハットの最低値 = " + psiTintsMin);
		this.landReport.report(Reportable.LVL_3_INFO, "段彩するメキシカンハットの最高値 = " + psiTintsMax);
		
		double contourStep = tiffElevFallenRocks1Dialog.getContourStep();
		// The same positive-step test gates contour generation in process06.
		if(contourStep > 0.0){
			this.landReport.report(Reportable.LVL_3_INFO, "等高線の間隔 = " + contourStep); 
		}
		//****************************************************************
		appMediator.showReportLastRow();
		//****************************************************************
		process03(ruikeiCheckInfo, windowsCheckInfo, measuredRect3d);
	}
	
	/**
	 * Turns the dialog input into a file list and an optional range polygon; any missing input
	 * ends the run before process04.
	 */
	public void process03(CheckInfo ruikeiCheckInfo, CheckInfo windowsCheckInfo, Rect3d measuredRect3d){
		String openTif = tiffElevFallenRocks1Dialog.getOpenTif();  // ファイル名/フォルダ名
		if(openTif == null || openTif.length() == 0){
			appMediator.showWarningDialog("入力ファイルあるいはフォルダが指定されていません");
			return;
		}
		File[] tifFiles = null;
		// In file mode the single file is wrapped in a one-element array, so the later steps
		// handle files and folders the same way.
		if(tiffElevFallenRocks1Dialog.isFileOrFolderFile() == true){  // ファイル指定
			tifFiles = new File[1];
			tifFiles[0] = new File(openTif);
			if(FileFileUtil.isExistFile(tifFiles[0], this.landReport) == false){
				return;
			}
		}else{  // フォルダ指定
			File inputFolder = new File(openTif);
			if(inputFolder.exists() == false){
				appMediator.showWarningDialog("フォルダ[" +  openTif +  "]がありません");
				return;
			}
			// A null result, meaning no TIFF files were listed, is caught by the null check that
			// follows and stops the run.
			tifFiles = TIFFileUtil.listupTifFiles(inputFolder, this.landReport);
		}
		if(tifFiles == null){
			return;
		}
		TriPointTile triPointTile = null;
		// The range polygon is loaded as a TriPointTile in the dialog's coordinate system; when
		// this option is off, triPointTile stays null and no polygon clipping happens later.
		if(tiffElevFallenRocks1Dialog.isOpenFile() == true){  // 範囲指定ポリゴン読み込み
			String openFile = tiffElevFallenRocks1Dialog.getOpenFile();
			if(openFile == null || openFile.length() == 0){
				landReport.report(Reportable.LVL_4_ERROR, "範囲指定のファイルが指定されていません");
				return;
			}
			triPointTile = DifferentExtensions.createTriPointTile(DifferentExtensions.SOURCE_TYPE_FILE_OPEN, openFile,
					tiffElevFallenRocks1Dialog.getCoordSystemNumber(), ruikeiCheckInfo, appMediator);
			if(triPointTile == null){
				return;
			}
		}
		process04(tifFiles, triPointTile, ruikeiCheckInfo, windowsCheckInfo, measuredRect3d);
	}
	
	/**
	 * Reads only the headers to find the combined extent, splits it into sheets, and processes
	 * them one at a time so that only one sheet's grids are in memory at once.
	 */
	public void process04(File[] inputTifFiles, TriPointTile triPointTile, CheckInfo ruikeiCheckInfo, CheckInfo windowsCheckInfo, Rect3d measuredRect3d){
		Chk.wrt("TIFFElevFallenRocks1Action::process04 start");
		TIFElevReadInfo[] tifElevReadInfo = new TIFElevReadInfo[inputTifFiles.length];
		for(int ii = 0; ii < inputTifFiles.length; ii++){
			tifElevReadInfo[ii] = TIFElevReadUtil.readOnlyHeader(inputTifFiles[ii], this.landReport);  // ヘッダーだけを読み込む
			// A single unreadable header aborts the whole run, because the extent and the first
			// file's pitch depend on every header.
			if(tifElevReadInfo[ii] == null){
				ErrorLog.println("TIFFElevFallenRocks1Action::process04 tifElevReadInfo is null at ii=" + ii);
				return;
			}
		}
		// 入力指定されたTIFファイルの外枠を算出
		Rect2d rect2dTif = new Rect2d();
		// The union of all image rectangles is the area that the sheet split must cover.
		for(int ii = 0; ii < tifElevReadInfo.length; ii++){
			rect2dTif.expand(tifElevReadInfo[ii].getRect2dImage());
		}
		// Sheets come from the coordinate system number, the map level and the 2500 four-way split
		// flag; the false argument is passed as it stands.
		SheetSet[] sheetSet = SheetUtil.calcSheetRect(
				tiffElevFallenRocks1Dialog.getCoordSystemNumber(),
				tiffElevFallenRocks1Dialog.getMapLevel(), 
				tiffElevFallenRocks1Dialog.isMapLevel2500Four(),
				false,
				rect2dTif.minX, 
				rect2dTif.minY, 
				rect2dTif.maxX, 
				rect2dTif.maxY, 
				this.landReport);
		if(sheetSet == null){
			Chk.wrt("TIFFElevFallenRocks1Action::process04 null sheetSet");
			return;
		}
		for(int ii = 0; ii < sheetSet.length; ii++){
			// Progress label such as "2 / 12 name", with a one-based index over the total sheet
			// count.
			this.measureString0 = (ii + 1) + " / " + sheetSet.length + " " + sheetSet[ii].getSheetName();
			this.landReport.report(Reportable.LVL_3_INFO,  sheetSet[ii].getSheetName() + "...");
			appMediator.showReportLastRow();
			
			process05(inputTifFiles, tifElevReadInfo, triPointTile, sheetSet[ii], ruikeiCheckInfo, windowsCheckInfo);
			if(this.measureCanceled == true){
				return;
			}
			// Garbage collection is requested after each sheet, because the previous sheet's large
			// grids become unreachable when process05 returns.
			System.gc();
			appMediator.updateMemoryStatus();
			appMediator.showReportLastRow();
		}
	}
	
	/**
	 * Handles one sheet: it builds the margin grid, computes hat values and tilt angles, writes
	 * the raw outputs, then hands over to process06 for the images.
	 */
	public void process05(File[] inputTifFiles, TIFElevReadInfo[] tifElevReadInfo, TriPointTile triPointTile, SheetSet sheetSet, CheckInfo ruikeiCheckInfo, CheckInfo windowsCheckInfo){
		int mexicanHatExpand = tiffElevFallenRocks1Dialog.getMexicanHatExpand();  // メキシカンハットの計算範囲（グリッドの範囲）
		
		// The first header's pitch is used only to size the margin; the pitch of the grid actually
		// built is read again below.
		double pitchX = tifElevReadInfo[0].getPitchX();  // TIFファイルのピッチを使う
		
		// The margin lets the wavelet window and the tilt calculation see neighboring cells at the
		// sheet edges; for example, a pitch of 0.5 with expand 5 gives 0.5 × 6 = 3.0 on each side.
		double expandValue = pitchX * (mexicanHatExpand + 1);
		Rect2d rect2dSheetSet = (Rect2d)sheetSet.getRect2dSheet().clone();
		// TIFファイルとメキシカンハットで補間計算が不足するので、その分補う
		Rect2d rect2dExpand = new Rect2d(rect2dSheetSet.minX - expandValue, rect2dSheetSet.minY - expandValue,
				rect2dSheetSet.maxX + expandValue, rect2dSheetSet.maxY + expandValue);
		
		// 矩形範囲で、ファイルを选择する
		File[] paramTifFiles = TIFElevReadUtil.selectTifFileRect(
				inputTifFiles,  // 入力されたTifファイル
				rect2dExpand,  // 拡張した図郭範囲
				TIFElevReadUtil.ROUND_NONE_0,
				null,  // TriPointTile   // メッシュのファイル名から矩形範囲を選ぶのみ、読み込まないので null
				false);  // Tifファイルの範囲や3次メッシュのファイル名からの矩形範囲を出力しない
		// A null result means no input file overlaps this sheet's expanded rectangle, and the
		// sheet is skipped.
		if(paramTifFiles == null){
			return;
		}
		
		// Merges the selected files into one elevation grid; the selection step passed null for
		// the tile, so polygon filtering happens only later on points.
		RectGridXY rectGridXyTif = TIFElevReadUtil.createRectGridXy(paramTifFiles, ruikeiCheckInfo, landReport, false);
		if(rectGridXyTif == null){
			ErrorLog.println("TIFFElevFallenRocks1Action::process05 null rectGridXyTif");
			return;
		}
		if(this.measureCanceled == true){
			return;
		}
		
		// メキシカンハットを計算する範囲
		RectGridXY rectGridXyMexicanHatPart = RectGridXYUtil.creatcreateRectGridXyPart(rectGridXyTif, rect2dExpand, true);
		if(rectGridXyMexicanHatPart == null){
			return;
		}
		if(this.measureCanceled == true){
			return;
		}
		appMediator.showReportLastRow();
		
		String sheetName = sheetSet.getSheetName();
		
		// From here on, the pitch of the cut grid sizes every output, not the pitch taken from the
		// first header.
		pitchX = rectGridXyMexicanHatPart.getPitchX();
		double pitchY = rectGridXyMexicanHatPart.getPitchY();
		
		//**** メキシカンハットの値を計算 ****
		double scalingValue = tiffElevFallenRocks1Dialog.getScalingValue(landReport);
		this.measureString1 = "ウェーブレット解析のメキシカンハット";
		RectGridXY rectGridXyMexicanHat = RectGridXYUtil.createRectGridXyMexicanHat0(scalingValue, rectGridXyMexicanHatPart, mexicanHatExpand, this);
		if(rectGridXyMexicanHat == null){
			Chk.wrt("TIFFElevFallenRocks1Action::process05 rectGridXyMexicanHat is null");
			return;
		}
		Point3s[] point3sMexicanHat0 = rectGridXyMexicanHat.getPoint3s();
		if(point3sMexicanHat0 == null || point3sMexicanHat0.length == 0){
			Chk.wrt("TIFFElevFallenRocks1Action::process05 point3sMexicanHat0 is null");
			return;
		}
		// Each intermediate array or grid reference is set to null once it is no longer needed, so
		// large sheets can be reclaimed before the next big allocation.
		rectGridXyMexicanHat = null;
		
		// 范囲を图郭にする
		Point3s[] point3sMexicanHat1 = Point3sUtil.selectInsideRectangle(point3sMexicanHat0, rect2dSheetSet); // 計算領域から目的の領域を切り出し
		point3sMexicanHat0 = null;
		if(point3sMexicanHat1 == null || point3sMexicanHat1.length == 0){
			Chk.wrt("TIFFElevFallenRocks1Action::process05 point3sMexicanHat1 is null");
			return;
		}
		
		Point3s[] point3sMexicanHat = null;
		if(triPointTile != null){  // 範囲指定ポリゴンがある
			point3sMexicanHat = Point3sUtil.selectInsideTin(point3sMexicanHat1, triPointTile);
			// Only a null result is treated as nothing inside the polygon; an empty array would
			// continue.
			if(point3sMexicanHat == null){
				this.landReport.report(Reportable.LVL_4_ERROR, "範囲指定のポリゴンの中に入るポイントがありません");
				return;
			}
		}else{
			point3sMexicanHat = point3sMexicanHat1;
		}
		point3sMexicanHat1 = null;
		
		// メキシカンハットの値をTIFF画像の白黒画像で保存
		String saveTifMexicanHat = tiffElevFallenRocks1Dialog.getSaveTifMexicanHat();
		// Output is written only when a folder is set and already exists; a missing folder is
		// skipped silently, and the file is named after the sheet.
		if(saveTifMexicanHat != null && saveTifMexicanHat.length() > 0){
			File folderTifMexicanHat = new File(saveTifMexicanHat);
			if(folderTifMexicanHat.exists() == true){
				File outputTifFileMexicanHat = new File(folderTifMexicanHat, sheetName + ".tif");
				TIFElevSaveUtil.saveTifElev(
						tiffElevFallenRocks1Dialog.getCoordSystemNumber(),
						pitchX, 
						pitchY, 
						point3sMexicanHat, 
						-3.4028230607370965E38,  // メキシカンハットなので何があり得るか分からないので、
						outputTifFileMexicanHat, 
						null, 
						this.hasLicense, 
						this.landReport);
			}
		}
		
		// メキシカンハットの値を記録
		processSaveCsvMexicanHat(point3sMexicanHat, sheetSet);
		
		// 最大傾斜角の計算
		this.measureString1 = "傾斜角";
		// The tilt angles are computed from the margin elevation grid, not from the hat values;
		// each cell's angle is read back below as a TiltAngle attached to the point.
		RectGridXY rectGridXyMaximumTiltAngle = RectGridXYUtil.createRectGridXyMaximumTiltAngle0(rectGridXyMexicanHatPart, this);
		if(rectGridXyMaximumTiltAngle == null){
			this.landReport.report(Reportable.LVL_4_ERROR,  "傾斜角が計算できません");
			return;
		}
		Point3s[] point3sMaximumTiltAngle0 = rectGridXyMaximumTiltAngle.getPoint3sTemporaryObject();
		if(point3sMaximumTiltAngle0 == null || point3sMaximumTiltAngle0.length == 0){
			ErrorLog.println("TIFFElevFallenRocks1Action::process05 point3sMaximumTiltAngle0 is null");
			return;
		}
		
		//**** TIN があれば、假想ポイントの高さは不要なので取り除く
		Point3s[] point3sMaximumTiltAngle1 = null; // 範囲をTINで指定した場合
		// Tilt points are filtered by the polygon only, not by the sheet rectangle.
		if(triPointTile != null){
			point3sMaximumTiltAngle1 = Point3sUtil.selectInsideTin(point3sMaximumTiltAngle0, triPointTile);
			point3sMaximumTiltAngle0 = null;
			if(point3sMaximumTiltAngle1 == null){
				this.landReport.report(Reportable.LVL_4_ERROR, "範囲指定のポリゴンの中に入るポイントがありません");
				return;
			}
		}else{
			point3sMaximumTiltAngle1 = point3sMaximumTiltAngle0;
		}
		point3sMaximumTiltAngle0 = null;
		
		//**** 傾斜角のTIFファイルを作成するときは傾斜角を度に直す
		ArrayList<Point3s> arrayList = new ArrayList<Point3s>(point3sMaximumTiltAngle1.length);
		// Builds degree-valued points from each point's TiltAngle source via getDegree(1), keeping
		// the same x, y and source; points whose source is not a TiltAngle are dropped.
		for(int ii = 0; ii < point3sMaximumTiltAngle1.length; ii++){
			Object object = point3sMaximumTiltAngle1[ii].getSource();
			if(object != null && object instanceof RectGridXYUtil.TiltAngle){  // 余計なものが混じっていないか
				RectGridXYUtil.TiltAngle tiltAngle = (RectGridXYUtil.TiltAngle)object;
				double tiltAngleDegree1 = tiltAngle.getDegree(1);
				arrayList.add(new Point3s(
						point3sMaximumTiltAngle1[ii].x, 
						point3sMaximumTiltAngle1[ii].y,
						tiltAngleDegree1,  
						point3sMaximumTiltAngle1[ii].getSource()));
			}
		}
		// When no point carries a TiltAngle, nothing more is written for this sheet.
		if(arrayList.isEmpty() == true){
			Chk.wrt("TIFFElevFallenRocks1Action::process05 arrayList isEmpty");
			return;
		}
		// Despite its name, this array holds degrees, produced by the loop above.
		Point3s[] point3sMaximumTiltAngleRadian2 = Point3sUtil.systemArraycopy(arrayList);
		
		//**** 傾斜角の値をTIFF画像の白黒画像で保存
		String saveTifMaximumTiltAngle = tiffElevFallenRocks1Dialog.getSaveTifMaximumTiltAngle();
		if(saveTifMaximumTiltAngle != null && saveTifMaximumTiltAngle.length() > 0){
			File folderTifMaximumTiltAngle = new File(saveTifMaximumTiltAngle);
			if(folderTifMaximumTiltAngle.exists() == true){
				File outputTifFileMaximumTiltAngle = new File(folderTifMaximumTiltAngle, sheetName + ".tif");
				TIFElevSaveUtil.saveTifElev(
						tiffElevFallenRocks1Dialog.getCoordSystemNumber(),
						pitchX, 
						pitchY, 
						point3sMaximumTiltAngleRadian2, 
						-3.4028230607370965E38, 
						outputTifFileMaximumTiltAngle, 
						null, 
						this.hasLicense, 
						this.landReport);
			}
		}
		point3sMaximumTiltAngleRadian2 = null;
		
		// TIFFのイメージファイルを作成
		// ピッチはTifファイルのピッチを使う
		process06(pitchX, pitchY, rectGridXyMexicanHatPart, point3sMexicanHat, rectGridXyMaximumTiltAngle, point3sMaximumTiltAngle1, sheetSet, ruikeiCheckInfo, windowsCheckInfo);
		if(this.measureCanceled == true){
			return;
		}
		point3sMexicanHat = null;
		rectGridXyMaximumTiltAngle = null;
		
		// Records the sheet outline as a box whose z range comes from the elevation grid;
		// consecutiveConfirm numbers the sheets across the run. This is reached only when
		// process06 finishes without a cancel.
		if(windowsCheckInfo != null){
			Rect3d rect3dMexicanhat = rectGridXyMexicanHatPart.getRect3d();
			Rect2d rect2dSheetSet2 = sheetSet.getRect2dSheet();
			Rect3d drawRect = new Rect3d(rect2dSheetSet2.minX, rect2dSheetSet2.minY, rect3dMexicanhat.minZ, rect2dSheetSet2.maxX, rect2dSheetSet2.maxY, rect3dMexicanhat.maxZ);
			Polyline3d polyline3d      = drawRect.createPolyline3dBox1();
			Point3d pointAtRight = drawRect.createPoint3d();
			this.consecutiveConfirm++;
			windowsCheckInfo.addInfo(this.consecutiveConfirm,
				sheetSet.getSheetName(),
				polyline3d,
				pointAtRight,
				polyline3d
			);
		}
	}
	
	/**
	 * Paints the three sheet-sized images (hue tint, tint shaded by slope, and slope gray scale),
	 * collects LAS points, and draws the optional contour images.
	 */
	public void process06(double pitchX, double pitchY, 
			RectGridXY rectGridXyMexicanHat, 
			Point3s[] point3sMexicanHat, 
			RectGridXY rectGridXyMaximumTiltAngle, 
			Point3s[] point3sMaximumTiltAngle,
			SheetSet sheetSet, CheckInfo ruikeiCheckInfo, CheckInfo windowsCheckInfo){
		if(point3sMexicanHat == null){
			Chk.wrt("TIFFElevFallenRocks1Action::process06 point3sMexicanHat is null");
		}else{
			Chk.wrt("TIFFElevFallenRocks1Action::process06 point3sMexicanHat.length = " + Fmt.insertComma(point3sMexicanHat.length));
		}
		Rect2d rect2dTif = (Rect2d)sheetSet.getRect2dSheet().clone();
		// Pixel count is the sheet extent divided by the pitch; the 1e-05 keeps a width such as
		// 999.9999999 from losing a pixel, so a width of 1000 at pitch 0.5 gives 2000.
		int sizeX = (int)((rect2dTif.maxX - rect2dTif.minX + 1e-05) / pitchX);
		int sizeY = (int)((rect2dTif.maxY - rect2dTif.minY + 1e-05) / pitchY);
		Chk.wrt("TIFFElevFallenRocks1Action::process06 sizeX0 = " + sizeX);
		Chk.wrt("TIFFElevFallenRocks1Action::process06 sizeY0 = " + sizeY);
		
		BufferedImage bufferedImageTint     = new BufferedImage(sizeX, sizeY, BufferedImage.TYPE_INT_ARGB);
		BufferedImage bufferedImageHatAngle = new BufferedImage(sizeX, sizeY, BufferedImage.TYPE_INT_ARGB);
		BufferedImage bufferedImageGrayScale = new BufferedImage(sizeX, sizeY, BufferedImage.TYPE_INT_ARGB);
		// Every pixel starts transparent; only pixels that receive a hat point are painted below.
		for(int ii = 0; ii < sizeY; ii++){
			for(int jj = 0; jj < sizeX; jj++){
				bufferedImageTint    .setRGB(jj, ii, ARGB_BACKGROUND);
				bufferedImageHatAngle.setRGB(jj, ii, ARGB_BACKGROUND);
				bufferedImageGrayScale.setRGB(jj, ii, ARGB_BACKGROUND);
			}
		}
		
		// 段彩するメキシカンハットの最低値、最高値を取得する
		double tintSwpPsiMaximumTintsMaximum = tiffElevFallenRocks1Dialog.getPsiTintsMin();
		double wavePsiMaximumTintsMaximum    = tiffElevFallenRocks1Dialog.getPsiTintsMax();
		
		double tintSwpTintsMaximumTintsMinimum = wavePsiMaximumTintsMaximum - tintSwpPsiMaximumTintsMaximum;
		boolean isTintsColorHue     = tiffElevFallenRocks1Dialog.isTintsColorHue();
		boolean isTintsColorWavelet = tiffElevFallenRocks1Dialog.isTintsColorWavelet();
		
		ArrayList<Point3c> arrayListPoint3c = new ArrayList<Point3c>(point3sMexicanHat.length);
		for(int ii = 0; ii < point3sMexicanHat.length; ii++){
			double value    = point3sMexicanHat[ii].z;
			int colorTint   = 0x00ffffff;
			if(isTintsColorHue == true){
				// Hue mode: values below the lower bound are blue and values above the upper bound
				// are red. In between, hue runs linearly from 270 down to 0; for example, with
				// bounds -2 and 2, a value of 0 gives 270 - 270/4 × 2 = 135.
				if(value < tintSwpPsiMaximumTintsMaximum){
					colorTint = Color.BLUE.getRGB();
				}else if(value <= wavePsiMaximumTintsMaximum){
					// 青が270度、赤が0度、緑が120度
					colorTint = ColorUtil.hsv2rgbInt(270.0 - 270.0 / tintSwpTintsMaximumTintsMinimum * (value - tintSwpPsiMaximumTintsMaximum), 1.0, 1.0);
				}else{
					colorTint = Color.RED.getRGB();
				}
			}else if(isTintsColorWavelet == true){	
				// Wavelet mode hands the upper bound, the value and the lower bound to
				// ColorUtil.getColorForWavelet.
				colorTint = ColorUtil.getColorForWavelet(wavePsiMaximumTintsMaximum, value, tintSwpPsiMaximumTintsMaximum).getRGB();
			}else{
				// If neither color mode is selected, the method returns before any image of this
				// sheet is saved.
				ErrorLog.println("TIFFElevFallenRocks1Action::process06 unknown tints color type");
				return;
			}
			if(this.measureCanceled == true){
				return;
			}
			// Defaults for points without a TiltAngle at this position: the shaded color equals
			// the tint and the gray is white.
			int colorHatAngle = colorTint;
			int grayScale     = Color.WHITE.getRGB();
			//*** 傾斜角の段彩
			Point3d pointConfirmRectGridXy = new Point3d();
			pointConfirmRectGridXy.x = point3sMexicanHat[ii].x;
			pointConfirmRectGridXy.y = point3sMexicanHat[ii].y;
			Object object = rectGridXyMaximumTiltAngle.getTemporaryObject(point3sMexicanHat[ii].x, point3sMexicanHat[ii].y);
			if(object != null && object instanceof RectGridXYUtil.TiltAngle){  // 余計なものが混じっていないか
				RectGridXYUtil.TiltAngle tiltAngle = (RectGridXYUtil.TiltAngle)object;
				double tiltAngleDegree1 = tiltAngle.getDegree(1);
				// The shading angle is 90 × (1 - slope), with slope clamped to 0..1. A 35 degree
				// tilt gives maxSlope 0.5 and shading 45, and 80 degrees clamps to shading 90.
				// Gray is 256 × (1 - maxSlope) clamped to 0..255, so 35 degrees gives 128 and 70
				// degrees or more gives black.
				double maxSlope = tiltAngleDegree1 / SLOPE_ANGLE_DEGREE_70;  // 70度以上の急崖状の時点で 1 とする
				double slope = 1.0 - maxSlope;
				if(slope < 0.0){
					slope = 0.0;
				}else if(slope > 1.0){
					slope = 1.0;
				}
				colorHatAngle = ColorUtil.getColorWithSlope(colorTint, 90.0 * (1.0 - slope));
				int grayScale256 = (int)(256.0 * (1.0 - maxSlope));
				if(grayScale256 < 0){
					grayScale256 = 0;
				}
				if(grayScale256 > 255){
					grayScale256 = 255;
				}
				grayScale = new Color(grayScale256, grayScale256, grayScale256).getRGB();
			}
			
			// Map-to-pixel index with the same 1e-05 guard as the size; points that fall outside
			// the sheet are neither painted nor added as LAS points.
			int pointX = (int)((point3sMexicanHat[ii].x - rect2dTif.minX + 1e-05) / pitchX); // 小さい値を足しているのは、小数点の誤差を考慮して
			int pointY = (int)((point3sMexicanHat[ii].y - rect2dTif.minY + 1e-05) / pitchY);
			if(pointX >= 0 && pointX < sizeX && pointY >= 0 && pointY < sizeY){
				// Row 0 is the top, that is the maximum Y, so the row is flipped; with sizeY 2000,
				// pointY 0 lands on row 1999.
				bufferedImageTint    .setRGB(pointX, sizeY - pointY - 1, colorTint);  // ピクセルの座標はY軸上が負の値のため反転
				bufferedImageHatAngle.setRGB(pointX, sizeY - pointY - 1, colorHatAngle);
				bufferedImageGrayScale.setRGB(pointX, sizeY - pointY - 1, grayScale);
				// ****** 等高線の計算の準備 ******
				Point3d pointContour = new Point3d();
				pointContour.x = point3sMexicanHat[ii].x;
				pointContour.y = point3sMexicanHat[ii].y;
				// The LAS point takes the elevation at the point's own position from the elevation
				// grid; results of -999 or below count as undefined, and the point is not kept.
				boolean result = rectGridXyMexicanHat.getAltitudeJust(pointContour);
				if(result == true && pointContour.z > -999.0){  // -999以下は未定
					arrayListPoint3c.add(new Point3c(pointContour.x, pointContour.y, pointContour.z, colorHatAngle));
				}
			}
		}
		if(this.measureCanceled == true){
			return;
		}
		
		String sheetName = sheetSet.getSheetName();
		String fileExtension = tiffElevFallenRocks1Dialog.getImageFileExtension();
		
		String savePngMexicanHat = tiffElevFallenRocks1Dialog.getSavePngMexicanHat();
		if(savePngMexicanHat != null && savePngMexicanHat.length() > 0){
			File folderPngMexicanHat = new File(savePngMexicanHat);
			if(folderPngMexicanHat.exists() == true){
				File outputTifFileMexicanHat = new File(folderPngMexicanHat, sheetName + "." + fileExtension);
				// The trial marking is applied according to hasLicense before each save, and the
				// world file is written only when the save succeeded, using the sheet rectangle
				// and the image size.
				ImageTrial.drawStringTrial(bufferedImageTint, this.hasLicense);
				if(ImageUtil.saveImageFile(bufferedImageTint, outputTifFileMexicanHat, this.landReport) == true){
					TFWDataUtil.writeWorldFile(outputTifFileMexicanHat, rect2dTif, sizeX, sizeY, this.landReport);
				}
			}
		}
		if(this.measureCanceled == true){
			return;
		}
		
		String savePngHatAngle = tiffElevFallenRocks1Dialog.getSavePngHatAngle();
		if(savePngHatAngle != null && savePngHatAngle.length() > 0){
			File folderPngHatAngle = new File(savePngHatAngle);
			if(folderPngHatAngle.exists() == true){
				File outputPngFileHatAngle = new File(folderPngHatAngle, sheetName + "." + fileExtension);
				ImageTrial.drawStringTrial(bufferedImageHatAngle, this.hasLicense);
				if(ImageUtil.saveImageFile(bufferedImageHatAngle, outputPngFileHatAngle, this.landReport) == true){
					TFWDataUtil.writeWorldFile(outputPngFileHatAngle, rect2dTif, sizeX, sizeY, this.landReport);
				}
			}
		}
		if(this.measureCanceled == true){
			return;
		}
		
		String savePngMaximumTiltAngle = tiffElevFallenRocks1Dialog.getSavePngMaximumTiltAngle();
		if(savePngMaximumTiltAngle != null && savePngMaximumTiltAngle.length() > 0){
			File folderPngMaximmTiltAngle = new File(savePngMaximumTiltAngle);
			if(folderPngMaximmTiltAngle.exists() == true){
				File outputTifFileSlope1 = new File(folderPngMaximmTiltAngle, sheetName + "." + fileExtension);
				ImageTrial.drawStringTrial(bufferedImageGrayScale, this.hasLicense);
				if(ImageUtil.saveImageFile(bufferedImageGrayScale, outputTifFileSlope1, this.landReport) == true){
					TFWDataUtil.writeWorldFile(outputTifFileSlope1, rect2dTif, sizeX, sizeY, this.landReport);
				}
			}
		}
		if(this.measureCanceled == true){
			return;
		}
		
		// LAS output holds elevation points colored with the slope-shaded tint; it needs both a
		// collected point and an existing folder.
		if(arrayListPoint3c.isEmpty() == false){
			Point3c[] point3cMexicanhat = Point3cUtil.systemArraycopy(arrayListPoint3c);
			String saveLasMexicanhat = tiffElevFallenRocks1Dialog.getSaveLasMexicanHat();
			if(saveLasMexicanhat != null && saveLasMexicanhat.length() > 0){
				File folderLasMexicanhat = new File(saveLasMexicanhat);
				if(folderLasMexicanhat.exists() == true){
					File fileSaveLas = new File(folderLasMexicanhat, sheetName + ".las");
					LASSaveUtil.saveLasFilePoint3c(point3cMexicanhat, fileSaveLas, this.hasLicense, this, this.landReport);
				}
			}
		}
		if(this.measureCanceled == true){
			return;
		}
		
		//*** 等高線のライン ***
		File folderSavePngContour = null;
		String savePngContour = tiffElevFallenRocks1Dialog.getSavePngContour();
		if(savePngContour != null && savePngContour.length() > 0){
			Chk.wrt("TIFFElevFallenRocks1Action::process06 before save final image");
			File folderTifSavePngContour = new File(savePngContour);
			if(folderTifSavePngContour.exists() == true){
				folderSavePngContour = new File(folderTifSavePngContour, sheetName + "." + fileExtension);
			}
		}
		
		File folderSavePngHatAngleContour = null;
		String savePngHatAngleContour = tiffElevFallenRocks1Dialog.getSavePngHatAngleContour();
		if(savePngHatAngleContour != null && savePngHatAngleContour.length() > 0){
			Chk.wrt("TIFFElevFallenRocks1Action::process06 before save final image");
			File folderTifSavePngHatAngleContour = new File(savePngHatAngleContour);
			if(folderTifSavePngHatAngleContour.exists() == true){
				folderSavePngHatAngleContour = new File(folderTifSavePngHatAngleContour, sheetName + "." + fileExtension);
			}
		}
		
		if(folderSavePngContour != null || folderSavePngHatAngleContour != null){
			double contourStep = tiffElevFallenRocks1Dialog.getContourStep();
			if(contourStep > 0){
				// A DXF file matching the sheet name takes priority; in every case where it gives
				// null, contours are computed from the elevation grid at the dialog's step.
				Polyline3d[] paramPolyline3d = processCreateContourFromDxf(sheetName);
				if(paramPolyline3d == null){
					//****************************************************************
					paramPolyline3d = new RectGridXYContour(rectGridXyMexicanHat, contourStep).process00(null, null, null, this);
					//****************************************************************
					this.measureString1 = null;  // メッセージの後処理
					this.measureCountAll = 0L;
					this.measureCountCurrent = 0L;
					this.landReport.report(Reportable.LVL_3_INFO,  "発生した等高線の総数 = " + (paramPolyline3d != null? Fmt.insertComma(paramPolyline3d.length) : "0"));
					appMediator.showReportLastRow();
					//****************************************************************
				}
				// The step in thousandths, with 0.0001 absorbing rounding; for example, a step of
				// 0.5 gives 500, so a contour is red when its z in thousandths is a multiple of
				// 2500.
				int miliMeter = (int)(contourStep * 1000.0 + 0.0001);
				// 等高線の画像を書き込むときは、画像を大きくする必要がある
				if(paramPolyline3d != null){
					Chk.wrt("TIFFElevFallenRocks1Action::process06 contour polyline3d.length = " + Fmt.insertComma(paramPolyline3d.length));
					int contourSizeX = sizeX * IMAGE_RATIO_FOR_CONTOUR_5;
					int contourSizeY = sizeY * IMAGE_RATIO_FOR_CONTOUR_5;
					// Affine matrix from three sheet corners to pixel coordinates of the enlarged
					// image, whose origin is the top-left corner.
					double[][] matrix = Geom2d.getMatrix( // TIFFは、左上を原点とする 3つの点から算出
							rect2dTif.minX, rect2dTif.maxY, // 左上
							rect2dTif.minX, rect2dTif.minY, // 左下
							rect2dTif.maxX, rect2dTif.maxY, // 右上
							0.0,    0.0,  0.0,
							contourSizeY,    contourSizeX, 0.0);
					
					// 透明のイメージを作成
					BufferedImage bufferedImageContour = new BufferedImage(contourSizeX, contourSizeY, BufferedImage.TYPE_INT_ARGB);
					for(int ii = 0; ii < contourSizeY; ii++){
						for(int jj = 0; jj < contourSizeX; jj++){
							bufferedImageContour.setRGB(jj, ii, ARGB_BACKGROUND);
						}
					}
					BufferedImage bufferedImageHatAngleContour = ImageUtil.createScaledBufferedImage(bufferedImageHatAngle, contourSizeX, contourSizeY);
					// 透明のイメージに等高線を描く
					Graphics2D graphics2d = bufferedImageContour.createGraphics();
					Graphics2D graphics2dHatAngle = bufferedImageHatAngleContour.createGraphics();
					for(int ii = 0; ii < paramPolyline3d.length; ii++){
						// Only the polyline's first z decides the color; for example, 12.5 gives
						// 12500 % 2500 == 0, so red, while 13.0 leaves 500, so black.
						int ten30 = (int)(paramPolyline3d[ii].getFirstZ() * 1000.0 + 0.0001); //小数点が怪しいのでこの数値で評価
						if((ten30 % (miliMeter * IMAGE_RATIO_FOR_CONTOUR_5)) == 0){
							graphics2d         .setColor(Color.RED);  // 間隔の5倍毎の等高線は赤にする
							graphics2dHatAngle .setColor(Color.RED);
						}else{
							graphics2d         .setColor(Color.BLACK);
							graphics2dHatAngle .setColor(Color.BLACK);
						}
						DrawUtil.drawPolyline(paramPolyline3d[ii].size(), paramPolyline3d[ii].getX(), paramPolyline3d[ii].getY(), matrix, graphics2d);
						DrawUtil.drawPolyline(paramPolyline3d[ii].size(), paramPolyline3d[ii].getX(), paramPolyline3d[ii].getY(), matrix, graphics2dHatAngle);
					}
					Chk.wrt("TIFFElevFallenRocks1Action::process06 after DrawUtil.drawPolyline");
					if(folderSavePngContour != null){
						if(ImageUtil.saveImageFile(bufferedImageContour, folderSavePngContour, this.landReport) == true){
							TFWDataUtil.writeWorldFile(folderSavePngContour, rect2dTif, contourSizeX, contourSizeY, this.landReport);
							appMediator.showReportLastRow();
							Chk.wrt("TIFFElevFallenRocks1Action::process06 after save " + folderSavePngContour.getAbsolutePath());
						}
					}
					if(folderSavePngHatAngleContour != null){
						if(ImageUtil.saveImageFile(bufferedImageHatAngleContour, folderSavePngHatAngleContour, this.landReport) == true){
							TFWDataUtil.writeWorldFile(folderSavePngHatAngleContour, rect2dTif, contourSizeX, contourSizeY, this.landReport);
							appMediator.showReportLastRow();
							Chk.wrt("TIFFElevFallenRocks1Action::process06 after save " + folderSavePngHatAngleContour.getAbsolutePath());
						}
					}
					bufferedImageHatAngleContour.flush();
				}
			}
		}
		
		bufferedImageTint    .flush();
		bufferedImageHatAngle.flush();
		bufferedImageGrayScale.flush();
		
	}  // end of void process06
	
	/**
	 * Returns null whenever the DXF contour option is off, the folder or a sheet-named DXF is
	 * missing, the read fails or it has no polylines; the caller then computes contours itself.
	 */
	private Polyline3d[] processCreateContourFromDxf(String sheetName){
		// DXFファイルから等高線を読み込む場合
		if(tiffElevFallenRocks1Dialog.isOpenDxfContour() == false){
			return null;
		}
		String openDxfContour = tiffElevFallenRocks1Dialog.getOpenDxfContour();
		if(openDxfContour == null || openDxfContour.length() == 0){
			return null;
		}
		File folderDxFile = new File(openDxfContour);
		if(folderDxFile.exists() == false){
			landReport.report(Reportable.LVL_4_ERROR,  folderDxFile.getAbsolutePath() + " 等高線のDXFファイルのフォルダがありません");
			return null;
		}
		File[] dxfFiles = DXFFileUtil.listupDxfFiles(folderDxFile, landReport);
		if(dxfFiles == null){
			landReport.report(Reportable.LVL_4_ERROR,  folderDxFile.getAbsolutePath() + " DXFファイルがありません");
			return null;
		}
		File fileDxfContour = null;
		for(int ii = 0; ii < dxfFiles.length; ii++){
			String nameBodyDxf = StringUtil.getBodyName(dxfFiles[ii].getName());
			// The match is on the file body name, ignoring case; the first matching DXF in list
			// order wins.
			if(sheetName.compareToIgnoreCase(nameBodyDxf) == 0){
				fileDxfContour = dxfFiles[ii];
				break;
			}
		}
		if(fileDxfContour == null){
			landReport.report(Reportable.LVL_4_ERROR,  folderDxFile.getAbsolutePath() + " に　" + sheetName + "　に該当するDXFファイルがありません");
			return null;
		}
		DXFData dxfData = DXFReaderUtil.readDxfFile(fileDxfContour, landReport);
		if(dxfData == null){
			landReport.report(Reportable.LVL_4_ERROR,  fileDxfContour.getAbsolutePath() + "　リードエラー");
			return null;
		}
		DXFPolyline[] polylineDxf = dxfData.getPolylineArray();
		if(polylineDxf == null){
			landReport.report(Reportable.LVL_4_ERROR,  fileDxfContour.getAbsolutePath() + "　ポリラインがありません");
			return null;
		}
		landReport.reportOpen(fileDxfContour, "ポリライン数=" + Fmt.insertComma(polylineDxf.length));
		Polyline3d[] polyline3d = new Polyline3d[polylineDxf.length];
		for(int ii = 0; ii < polylineDxf.length; ii++){
			polyline3d[ii] = polylineDxf[ii].createPolyline3d();
		}
		Chk.wrt("TIFFElevFallenRocks1Action::processCreateContourFromDxf polyline3d.length = " + Fmt.insertComma(polyline3d.length));
		return polyline3d;
	}
	
	
	/**
	 * Reports the hat value range and writes a histogram of points per one-unit band, from high to
	 * low, as sheetName.csv.
	 */
	private void processSaveCsvMexicanHat(Point3s[] point3sMexicanhat, SheetSet sheetSet){
		if(point3sMexicanhat == null){
			ErrorLog.println("TIFFElevFallenRocks1Action::processSaveCsvMexicanHat point3sMexicanHat is null");
			return;
		}
		
		// Starts at the infinities so that the first point sets both extremes.
		double maximumZ = Double.NEGATIVE_INFINITY;  // - INFINITY
		double minimumZ = Double.POSITIVE_INFINITY;  // + INFINITY
		for(int ii = 0; ii < point3sMexicanhat.length; ii++){
			if(point3sMexicanhat[ii].z > maximumZ){
				maximumZ = point3sMexicanhat[ii].z;
			}
			if(point3sMexicanhat[ii].z < minimumZ){
				minimumZ = point3sMexicanhat[ii].z;
			}
		}
		Chk.wrt("TIFFElevFallenRocks1Action::processSaveCsvMexicanHat minDouble = " + minimumZ);
		Chk.wrt("TIFFElevFallenRocks1Action::processSaveCsvMexicanHat maxDouble = " + maximumZ);
		this.landReport.report(Reportable.LVL_3_INFO, "メキシカンハットの値の最高値 " + maximumZ);
		this.landReport.report(Reportable.LVL_3_INFO, "メキシカンハットの値の最低値 " + minimumZ);
		
		CounterInt counterInt = new CounterInt();
		for(int ii = 0; ii < point3sMexicanhat.length; ii++){
			int keyInt = 0;
			// Each value goes to a one-unit band key: non-negative values are truncated, so 2.7
			// goes to 2, and negative values are shifted down by one before truncation, so -0.3
			// goes to -1 and -2.0 goes to -3.
			if(point3sMexicanhat[ii].z >= 0.0){
				keyInt = (int)(point3sMexicanhat[ii].z / 1.0);
			}else{
				keyInt = (int)(point3sMexicanhat[ii].z / 1.0 - 1.0);
			}
			counterInt.increment(keyInt);
		}
		SetIntInt[] setIntInt = counterInt.getSetIntInt();
		
		// CSVファイルへの保存
		int minimumInt = 0;
		// Row bounds follow the same rules; for a minimum of -1.4 and a maximum of 2.6, minimumInt
		// is -2 and maximumInt is 3.
		if(minimumZ >= 0.0){
			minimumInt = (int)(minimumZ / 1.0);
		}else{
			minimumInt = (int)(minimumZ / 1.0) - 1;
		}
		int maximumInt = 0;
		if(maximumZ >= 0.0){
			maximumInt = (int)(maximumZ / 1.0) + 1;
		}else{
			maximumInt = (int)(maximumZ / 1.0);
		}
		Chk.wrt("TIFFElevFallenRocks1Action::processSaveCsvMexicanHat minInt = " + minimumInt);
		Chk.wrt("TIFFElevFallenRocks1Action::processSaveCsvMexicanHat maxInt = " + maximumInt);
		
		// Without a set and existing folder, only the range is reported and no file is written.
		String saveCsvMexicanHat = tiffElevFallenRocks1Dialog.getSaveCsvMexicanHat();
		if(saveCsvMexicanHat == null || saveCsvMexicanHat.length() == 0){
			return;
		}
		File outputFolder = new File(saveCsvMexicanHat);
		if(outputFolder.exists() == false){
			return;
		}
		String sheetName = sheetSet.getSheetName();
		File fileCsvMexicanHat = new File(outputFolder, sheetName + ".csv");
		try{
			FileOutputStream fileOutputStream = new FileOutputStream(fileCsvMexicanHat);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			PrintStream out = new PrintStream(bufferedOutputStream);
			String lineCsv = "メキシカンハットのψ,メキシカンハットのψ,ポイント数";
			out.println(lineCsv);
			// Writes rows from maximumInt - 1 down to minimumInt, each giving the band's lower
			// bound, its upper bound and its count; with the numbers above, this gives rows 2,3
			// down to -2,-1.
			for(int ii = maximumInt - 1; ii >= minimumInt; ii--){
				int data = 0;
				// Linear search for this row's band key; a band with no points is written with a
				// count of 0.
				for(int jj = 0; jj < setIntInt.length; jj++){
					if(setIntInt[jj].getIntKey() == ii){
						data = setIntInt[jj].getIntValue();
						break;
					}
				}
				lineCsv = (ii + 0) + "";
				lineCsv = lineCsv + ",";
				lineCsv = lineCsv + (ii + 1);
				lineCsv = lineCsv + ",";
				lineCsv = lineCsv + data;
				out.println(lineCsv);
			}
			out.close();
			// The reported count is the number of non-empty bands, which can be fewer than the
			// rows written.
			this.landReport.reportSave(fileCsvMexicanHat, "データの行数=" + setIntInt.length);
		}catch(FileNotFoundException exception){
			this.landReport.report(Reportable.LVL_4_ERROR,  fileCsvMexicanHat.getAbsolutePath() + "を保存のため開くことができません");
		}catch(IOException exception){
			this.landReport.report(Reportable.LVL_4_ERROR,  fileCsvMexicanHat.getAbsolutePath() + "保存でエラーが発生しました");
		}
	}
	
}
