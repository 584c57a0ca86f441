/*
 * Builds per-sheet JPEG tiles, world files and optionally TIN text files from a folder of TIFF
 * images, each described by a CSV that gives its four corner coordinates. actionPerformed checks
 * the dialog's folders and hands off to a background thread. That thread merges every CSV's
 * corners, projects them to plane XY, and pairs each TIFF with two triangles and plane-to-pixel
 * matrices. processRegion then asks SheetUtil for the sheet rectangles over the merged extent, and
 * saveSheet resamples each sheet pixel by pixel from whichever triangle contains it. The sheets
 * that received image data are merged by processWhole into a whole image and a .wrl file. The
 * workDegreeB and workDegreeL arrays are scratch state that every CSV read overwrites, so callers
 * copy them out at once.
 */
package ixdefen.main.image;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dm.DMData;
import ixdefen.file.mem.MEM2TIN;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.tin.TINRoughAction;
import ixdefen.main.tin.TINWriteAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.RoundNumber;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class Satellite2SheetAction extends MeasurableAction {
	private static final String MENU_NAME = "衛星画像から図郭別ファイル作成";
	private static final String FILE_EXTENSION_OPEN = "tif";
	private static final String FILE_EXTENSION_SAVE = "jpg";
	private static final String WORLD_FILE_EXTENSION = "jgw";
	/**
	 * Base name for the merged image, its world file and the .wrl file written by processWhole.
	 */
	private static final String FILE_WHOLE = "whole";
	/**
	 * Z value given to every vertex of the whole-area TIN, which is built only from sheet
	 * rectangles and carries no heights.
	 */
	private static final double ELEVATION_WHOLE = -1.0;
	private static final int POLYGON_PER_TILE = 30;

	/**
	 * Subfolder of the save folder that receives 256x256 images, their world files and thinned TIN
	 * files; saveSheet creates it, and saveTinSheet writes there only if it exists.
	 */
	private static final String ROUGH_FOLDER = "ROUGH";
	/**
	 * Passed to TINRoughAction.process3 to thin each sheet's TIN before it is written to the ROUGH
	 * folder.
	 */
	private static final double ROUGH_MESH_SIZE = 250.0;
	private static final double ROUGH_OFFSET = 0.0;

	private AppMediator appMediator;
	private Satellite2SheetDialog satellite2SheetDialog;

	// work
	private double[] workDegreeB = new double[4];
	/**
	 * Together with workDegreeB, holds four corners indexed 0 to 3, which createDataSet maps to
	 * the image's bottom-left, bottom-right, top-right and top-left pixel corners; both
	 * getSquareRegion overloads overwrite them, so readers copy the values out before the next CSV
	 * is read.
	 */
	private double[] workDegreeL = new double[4];
	/**
	 * When true, saveSheet and saveTinSheet also write reduced copies into ROUGH_FOLDER; nothing
	 * in this class changes it.
	 */
	private boolean saveRough = true;

	public Satellite2SheetAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * Up to the hand-off this runs on the calling thread: it shows the dialog, stops silently on
	 * cancel, and warns and stops if either folder is blank, missing or not a directory, or if the
	 * input folder lists nothing.
	 */
	public void actionPerformed(ActionEvent ae) {
		super.measureInitialize();

		// show dialog
		LandFrame frame = appMediator.getLandFrame();
		// The dialog is built, packed and centred once and then reused; later invocations only
		// reinitialize it.
		if (satellite2SheetDialog == null) {
			satellite2SheetDialog = new Satellite2SheetDialog(
					MENU_NAME, appMediator);
			satellite2SheetDialog.initialize();
			satellite2SheetDialog.pack();
			satellite2SheetDialog.setLocationToCenter(frame);
		} else {
			satellite2SheetDialog.initialize();
		}
		satellite2SheetDialog.show();

		// check ok
		if (satellite2SheetDialog.isOK() == false) {
			return;
		}

		// prepare
		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);

		// get open folder
		String folderOpen = satellite2SheetDialog.getFolderOpenTif();
		if ((folderOpen == null) || (folderOpen.length() == 0)) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return;
		}
		File fileFolderOpen = new File(folderOpen);
		if (fileFolderOpen.exists() == false) {
			appMediator.showWarningDialog("フォルダ[" + folderOpen + "]がありません");
			return;
		}
		if (fileFolderOpen.isDirectory() == false) {
			appMediator.showWarningDialog("フォルダ[" + folderOpen
					+ "]はフォルダではありません");
			return;
		}

		// get list
		File[] fileArray = fileFolderOpen.listFiles();
		if ((fileArray == null) || (fileArray.length == 0)) {
			appMediator.showWarningDialog("フォルダ[" + folderOpen
					+ "]にファイルがありません");
			return;
		}

		// get save folder
		String folderSave = satellite2SheetDialog.getFolderSave();
		if ((folderSave == null) || (folderSave.length() == 0)) {
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return;
		}
		File fileFolderSave = new File(folderSave);
		if (fileFolderSave.exists() == false) {
			appMediator.showWarningDialog("フォルダ[" + folderSave + "]がありません");
			return;
		}
		if (fileFolderSave.isDirectory() == false) {
			appMediator.showWarningDialog("フォルダ[" + folderSave
					+ "]はフォルダではありません");
			return;
		}

		// spawn
		spawn(fileArray);
	}

	/**
	 * Starts a plain new thread for each run and returns at once, so actionPerformed does not wait
	 * for the processing; the save folder and other settings are read again from the dialog by the
	 * worker.
	 */
	private void spawn(final File[] fileArray) {
		Runnable runnable = new Runnable() {
			public void run() {
				runProcess(fileArray);
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * Wraps the whole run: sets the wait cursor, starts the progress monitor, and in finally
	 * restores the cursor, reports the end line and sets measureProcessDone however the run ended.
	 */
	private void runProcess(final File[] fileArray) {
		LandReport report = appMediator.getLandReport();
		report.report(Reportable.REPORT, MENU_NAME + "開始" + "...");

		LandFrame frame = appMediator.getLandFrame();
		Cursor cursorOld = frame.getCursor();
		frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			// start monitor thread
			new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());

			// process
			runAndReport(fileArray);
		} catch (OutOfMemoryError e) {
			// Running out of memory is reported separately from other failures; the run is
			// abandoned, not retried.
			System.gc();
			report.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			report.report(Reportable.SEPARATOR, null);
			measureProcessDone = true;
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} catch (Exception e) {
			// Any other exception, including one thrown inside processWhole, ends the run with a
			// generic error dialog after its stack trace is printed.
			e.printStackTrace();
			report.report(Reportable.WARNING, "エラーで処理を中断しました");
			appMediator.showWarningDialog("エラーで処理を中断しました");
		} finally {
			frame.setCursor(cursorOld);
			report.report(Reportable.REPORT, MENU_NAME + "終了");
			appMediator.showReportLastRow();
			measureProcessDone = true;
		}
	}

	/**
	 * Runs processRegion and then publishes its results: infoChecked collects the outlines of the
	 * merged region and of each image, infoConfirm one outline per saved sheet, and the checked
	 * panel pops up only when there is at least one outline.
	 */
	private void runAndReport(File[] fileArray) {
		LandReport report = appMediator.getLandReport();

		// performance
		Performance performance = new Performance();

		// check info
		CheckInfo infoChecked = new CheckInfo(100);
		CheckInfo infoConfirm = new CheckInfo(100);

		// process
		processRegion(fileArray, infoChecked, infoConfirm);

		// error
		if (measureCanceled == true) {
			report.report(Reportable.WARNING, "処理がキャンセルされました");
		}

		// performance
		performance.report(report);

		// draw
		appMediator.setCheckInfoChecked(infoChecked, MENU_NAME);
		appMediator.setCheckInfoConfirm(infoConfirm);
		if (infoChecked.size() > 0) {
			appMediator.popCoordListPanelChecked();
		}
		appMediator.updateDraw();
	}

	/**
	 * Merges all CSV corners into one quadrilateral, converts it to plane XY, loads the images,
	 * gets the sheet rectangles over the quadrilateral's bounding box, saves each sheet, and
	 * finally builds the whole-area outputs from the sheets that were saved.
	 */
	private void processRegion(File[] fileArray, CheckInfo infoChecked,
			CheckInfo infoConfirm) {
		LandReport report = appMediator.getLandReport();
		int coordNumber = satellite2SheetDialog.getCoordNumber();

		// calc square region
		if (getSquareRegion(fileArray) == false) {
			report.report(Reportable.WARNING, "全体の範囲をCSVファイルから取得できませんでした");
			return;
		}
		// The merged corners are copied out because createDataSet below rereads every CSV and
		// overwrites workDegreeB and workDegreeL.
		double[] degreeB = new double[4];
		double[] degreeL = new double[4];
		System.arraycopy(workDegreeB, 0, degreeB, 0, 4);
		System.arraycopy(workDegreeL, 0, degreeL, 0, 4);

		// coordinate list
		double[] coordArrayX = new double[5];
		double[] coordArrayY = new double[5];
		// BL2XY returns its result through static fields, so each corner's X and Y are read right
		// after its call; a failed conversion ends processing with only a log line.
		for (int ii = 0; ii < 4; ii++) {
			if (BL2XY.calcXYDegree(degreeL[ii], degreeB[ii], coordNumber) == false) {
				ErrorLog.println("Satellite2SheetAction::process2 fail BL2XY ii="
						+ ii);
				return;
			}
			coordArrayX[ii] = BL2XY.coordinateX;
			coordArrayY[ii] = BL2XY.coordinateY;
		}
		// A fifth point equal to the first closes the ring for the five-point polyline.
		coordArrayX[4] = coordArrayX[0];
		coordArrayY[4] = coordArrayY[0];

		// polyline
		Polyline3d polyline = new Polyline3d(5, coordArrayX, coordArrayY);
		infoChecked.addInfo("衛星画像全体の範囲", polyline, polyline.getFirstPoint(),
				polyline);

		// dataset
		DataSet[] dataSetArray = createDataSet(fileArray, infoChecked);
		if (dataSetArray == null) {
			report.report(Reportable.WARNING, "画像が取得できませんでした");
			return;
		}

		// bound
		Rect2d rect = new Rect2d();
		// Only the axis-aligned bounding box of the quadrilateral goes to SheetUtil, so sheets
		// near its corners can lie partly or wholly outside every image; saveSheet skips those
		// that get no image pixels.
		polyline.getRectangle(rect);

		// map level
		int mapLevel = satellite2SheetDialog.getMapLevel();

		// mesh
		ArrayList sheetNameList = new ArrayList(1000);
		ArrayList sheetRectList = new ArrayList(1000);
		// calcSheetRect fills the name and rectangle lists in step and returns how many it added;
		// entry ii of one list belongs to entry ii of the other.
		int size = SheetUtil.calcSheetRect(coordNumber, mapLevel, false, false,
				rect.minX, rect.minY, rect.maxX, rect.maxY, sheetNameList,
				sheetRectList, report);

		// not process
		if (size == 0) {
			Chk.wrt("Satellite2SheetAction::process2 zero size");
			return;
		} else {
			Chk.wrt("Satellite2SheetAction::process2 size=" + size);
		}

		// process each rect
		ArrayList dstSheetRectList = new ArrayList(size);
		boolean isSaveTin = satellite2SheetDialog.isSaveTin();
		for (int ii = 0; ii < size; ii++) {
			// measureString0 shows progress such as "3/120 name"; only sheets that saveSheet
			// reports as written are kept for the whole-area step and drawn as confirm outlines.
			String sheetName = (String) sheetNameList.get(ii);
			Rect2d sheetRect = (Rect2d) sheetRectList.get(ii);

			// name
			measureString0 = (ii + 1) + "/" + size + " " + sheetName;

			// process each rect
			if (saveSheet(sheetName, sheetRect, dataSetArray, isSaveTin)) {
				// add
				dstSheetRectList.add(sheetRect);

				// array
				Polyline3d polylineSheet = new Polyline3d(5);
				// Each outline vertex gets Z -999, the same value createDataSet gives its triangle
				// vertices; the fifth point repeats the first to close the outline.
				polylineSheet.add(sheetRect.minX, sheetRect.minY, -999);
				polylineSheet.add(sheetRect.maxX, sheetRect.minY, -999);
				polylineSheet.add(sheetRect.maxX, sheetRect.maxY, -999);
				polylineSheet.add(sheetRect.minX, sheetRect.maxY, -999);
				polylineSheet.add(sheetRect.minX, sheetRect.minY, -999);

				// message
				String message = "(" + (ii + 1) + ") " + sheetName + " 幅="
						+ (sheetRect.maxX - sheetRect.minX) + " 高さ="
						+ (sheetRect.maxY - sheetRect.minY) + " minX="
						+ sheetRect.minX + " minY=" + sheetRect.minY + " maxX="
						+ sheetRect.maxX + " maxY=" + sheetRect.maxY;
				infoConfirm.addInfo(message, polylineSheet, polylineSheet
						.getFirstPoint(), polylineSheet);
			}

			// cancel
			if (measureCanceled == true) {
				// Cancelling between sheets returns without calling processWhole, so no whole
				// image or .wrl file is written.
				return;
			}
		}

		// whole
		processWhole(dstSheetRectList, dataSetArray);
	}

	/**
	 * Renders one sheet into a size-by-size RGB image, sampling at each pixel centre, then writes
	 * a JPEG and a world file, optionally a 256-pixel copy in ROUGH_FOLDER, and optionally the
	 * sheet's TIN. Returns false if cancelled, if no pixel fell inside any image, or if the main
	 * JPEG could not be written.
	 */
	private boolean saveSheet(String sheetName, Rect2d rect,
			DataSet[] dataSetArray, boolean isSaveTin) {
		LandReport report = appMediator.getLandReport();

		// image
		int size = satellite2SheetDialog.getImageSize();
		BufferedImage imageDst = new BufferedImage(size, size,
				BufferedImage.TYPE_INT_RGB);

		// interval
		double deltaX = (rect.maxX - rect.minX) / size;
		double deltaY = (rect.maxY - rect.minY) / size;

		// xy
		boolean exist = false;
		double x, y;
		double[] coordDst = new double[2];
		// These pixel counts drive the progress monitor and are reset for every sheet, the whole
		// image included.
		measureCountAll = size * size;
		measureCountCurrent = 0;
		for (int jj = 0; jj < size; jj++) {
			// Rows run from maxY downward, so row 0 of the output is the top edge of the sheet.
			y = rect.maxY - deltaY * (jj + 0.5);
			for (int ii = 0; ii < size; ii++) {
				measureCountCurrent++;
				x = rect.minX + deltaX * (ii + 0.5);

				// in triangle
				boolean isIn = false;
				// Triangles are tested in list order and the first match wins, so where images
				// overlap, the one whose CSV comes earlier in the folder listing supplies the
				// pixel.
				for (int kk = 0; kk < dataSetArray.length; kk++) {
					boolean isInKK = dataSetArray[kk].triPoint.isInTriangle(x,
							y, true);
					if (isInKK == true) {
						isIn = true;
						exist = true;
						// The matrix turns the plane point into source pixel coordinates, which
						// the int casts truncate, picking a single source pixel with no
						// interpolation.
						Geom2d.transform(dataSetArray[kk].matrix33, x, y,
								coordDst);
						int i2 = (int) coordDst[0];
						int j2 = (int) coordDst[1];
						int rgb = dataSetArray[kk].bufferedImage.getRGB(i2, j2);
						imageDst.setRGB(ii, jj, rgb);
						break;
					}
				}

				// not in
				if (isIn == false) {
					// Points outside every triangle are painted white.
					imageDst.setRGB(ii, jj, 0xFFFFFF);
				}
			}

			// cancel
			if (measureCanceled == true) {
				return false;
			}
		}

		// not exist
		if (exist == false) {
			// A sheet that touched no image produces no files at all, and the caller leaves it out
			// of the whole-area result.
			return false;
		}

		// image writer
		ImageWriter imageWriter = getImageWriter();
		if (imageWriter == null) {
			Chk.wrt("Satellite2SheetAction::process3 null imageWriter");
			return false;
		}

		// save jpg
		String folderSave = satellite2SheetDialog.getFolderSave();
		File fileDst = new File(folderSave, sheetName + "." + FILE_EXTENSION_SAVE);
		try {
			ImageOutputStream ios = ImageIO.createImageOutputStream(fileDst);
			imageWriter.setOutput(ios);
			imageWriter.write(new IIOImage(imageDst, null, null));
			ios.close();
		} catch (IOException e) {
			ErrorLog.println("Satellite2SheetAction::process3 fail save "
					+ fileDst.getAbsolutePath());
			return false;
		}

		// save world file
		String fileSaveDstJgw = folderSave + File.separator + sheetName + "."
				+ WORLD_FILE_EXTENSION;
		// The world file describes the full sheet rectangle at size by size pixels, pairing with
		// the JPEG just written.
		TFWDataUtil.writeWorldFile(fileSaveDstJgw, rect, size, size, report);

		// save rough image
		if (saveRough == true) {
			// scaled image
			int SIZE = 256;
			// Area averaging gives a smoothed 256-pixel copy; the result is only an Image, so its
			// pixels are pulled out below.
			Image imageT = imageDst.getScaledInstance(SIZE, SIZE,
					Image.SCALE_AREA_AVERAGING);
			BufferedImage imageR = new BufferedImage(SIZE, SIZE,
					BufferedImage.TYPE_INT_RGB);
			DataBufferInt dataBuffer = (DataBufferInt) imageR
					.getRaster().getDataBuffer();
			// The PixelGrabber writes straight into imageR's backing int array, so after
			// grabPixels imageR holds the scaled pixels with no further copy.
			int[] colorTypeArray = dataBuffer.getData();
			PixelGrabber pixelGrabber = new PixelGrabber(imageT, 0, 0, SIZE,
					SIZE, colorTypeArray, 0, SIZE);
			try {
				pixelGrabber.grabPixels();

				// rough jpg
				File folderRough = new File(folderSave, ROUGH_FOLDER);
				// The ROUGH folder is created here; saveTinSheet later checks for it before
				// writing its thinned TIN.
				folderRough.mkdirs();
				File fileRough = new File(folderRough, sheetName + "."
						+ FILE_EXTENSION_SAVE);
				ImageWriter imageWriter2 = getImageWriter();
				ImageOutputStream ios2 = ImageIO
						.createImageOutputStream(fileRough);
				imageWriter2.setOutput(ios2);
				imageWriter2.write(new IIOImage(imageR, null, null));
				ios2.close();

				// rough jgw
				String fileSaveRough = folderRough.getAbsolutePath()
						+ File.separator + sheetName + "."
						+ WORLD_FILE_EXTENSION;
				// Same sheet rectangle as the full image but at 256 by 256 pixels, so the rough
				// world file has a coarser pixel size.
				TFWDataUtil.writeWorldFile(fileSaveRough, rect, SIZE, SIZE,
						report);
			} catch (IOException e) {
				// Failures of the rough copy are only logged and do not change the sheet's true
				// result.
				ErrorLog.println("Satellite2SheetAction::process3 fail save rough image");
			} catch (InterruptedException e) {
				ErrorLog.println("Satellite2SheetAction::process3 InterruptedException");
			}
		}

		// save tin
		if (isSaveTin == true) {
			saveTinSheet(sheetName, rect);
		}
		return true;
	}

	/**
	 * Builds a TIN for the sheet from the folder given by getFolderOpenMem and writes it as
	 * sheetName.txt in the save folder. With saveRough it also thins the TIN through
	 * TINRoughAction and writes the result under ROUGH_FOLDER. A null TIN from MEM2TIN skips both.
	 */
	private void saveTinSheet(String sheetName, Rect2d rect) {
		LandReport report = appMediator.getLandReport();

		// tin
		TriPointTile tin = MEM2TIN.createTIN(satellite2SheetDialog
				.getCoordNumber(), rect, satellite2SheetDialog.getOffset(),
				satellite2SheetDialog.getFolderOpenMem(), report);
		if (tin == null) {
			return;
		}

		// save
		String folderSave = satellite2SheetDialog.getFolderSave();
		File fileDst = new File(folderSave, sheetName + ".txt");
		// These stay null and are passed as such to both saveDivideArea1 calls.
		DMData dmData = null;
		RoundNumber roundNumber = null;
		String absoluteImageFileName = null;

		// tin writer
		TINWriteAction.saveDivideArea1(
				0,
				rect.minX,
				rect.minY,
				rect.maxX,
				rect.maxY,
				tin,
				fileDst.getAbsolutePath(),
				true,
				false,
				true,
				dmData,
				roundNumber,
				false,
				absoluteImageFileName, null,
				report,
				appMediator.getLandFrame(),
				false, appMediator);

		// save rough
		if (saveRough == true) {
			File folderRough = new File(folderSave, ROUGH_FOLDER);
			// The ROUGH folder is made by saveSheet's rough-image step, which runs first; if that
			// step failed before mkdirs, the thinned TIN is skipped.
			if (folderRough.exists() == false) {
				Chk.wrt("Satellite2SheetAction::process4 not exist "
						+ folderRough.getAbsolutePath());
				return;
			}
			TINRoughAction tinRoughAction = new TINRoughAction(appMediator);
			TriPointTile tinRough = tinRoughAction.process3(tin, ROUGH_MESH_SIZE,
					ROUGH_OFFSET, null);
			// A null or empty thinned TIN writes nothing.
			if ((tinRough != null) && (tinRough.size() > 0)) {
				fileDst = new File(folderRough, sheetName + ".txt");
				TINWriteAction.saveDivideArea1(
						0,
						rect.minX,
						rect.minY,
						rect.maxX,
						rect.maxY,
						tinRough,
						fileDst.getAbsolutePath(),
						true,
						false,
						true,
						dmData,
						roundNumber,
						false,
						absoluteImageFileName, null,
						report,
						appMediator.getLandFrame(),
						false, appMediator);
			}
		}
	}

	/**
	 * Merges the saved sheets: their combined bounding rectangle is rendered by saveSheet as
	 * whole.jpg, and a TIN of two flat triangles per sheet is written as whole.wrl naming that
	 * image. The list must hold at least one rectangle, because the bound starts from the first
	 * one.
	 */
	private void processWhole(ArrayList sheetRectList, DataSet[] dataSetArray) {
		LandReport report = appMediator.getLandReport();

		// rect array
		int size = sheetRectList.size();
		Object[] objArray = sheetRectList.toArray();
		Rect2d[] rectArray = new Rect2d[size];
		System.arraycopy(objArray, 0, rectArray, 0, size);

		// bound
		Rect2d rect = (Rect2d) rectArray[0].clone();
		for (int ii = 1; ii < rectArray.length; ii++) {
			rect.expand(rectArray[ii]);
		}

		// image save
		saveSheet(FILE_WHOLE, rect, dataSetArray, false);

		// tin
		TriPointTile tin = new TriPointTile(rect, rectArray.length * 4,
				POLYGON_PER_TILE);
		// Each sheet rectangle is split along its minX,minY to maxX,maxY diagonal into two
		// triangles at ELEVATION_WHOLE, giving a flat mesh that covers only the saved sheets.
		for (int ii = 0; ii < rectArray.length; ii++) {
			tin.addTriangle(rectArray[ii].minX, rectArray[ii].minY,
					ELEVATION_WHOLE, rectArray[ii].maxX, rectArray[ii].minY,
					ELEVATION_WHOLE, rectArray[ii].maxX, rectArray[ii].maxY,
					ELEVATION_WHOLE);
			tin.addTriangle(rectArray[ii].minX, rectArray[ii].minY,
					ELEVATION_WHOLE, rectArray[ii].maxX, rectArray[ii].maxY,
					ELEVATION_WHOLE, rectArray[ii].minX, rectArray[ii].maxY,
					ELEVATION_WHOLE);
		}

		// save
		String folderSave = satellite2SheetDialog.getFolderSave();
		File fileDst = new File(folderSave, FILE_WHOLE + ".wrl");

		// tin writer
		TINWriteAction.saveDivideArea1(2, rect.minX,
				rect.minY, rect.maxX, rect.maxY, tin, fileDst.getAbsolutePath(),
				true, false, true, null, null, false,
				FILE_WHOLE + "." + FILE_EXTENSION_SAVE, null,
				report, appMediator.getLandFrame(), false, appMediator);
	}

	/**
	 * Returns the first writer that ImageIO lists for the jpg format name; saveSheet fetches a
	 * fresh one for each file it writes.
	 */
	private ImageWriter getImageWriter() {
		ImageWriter writer = null;

		// get image writer
		Iterator iterator = ImageIO
				.getImageWritersByFormatName(FILE_EXTENSION_SAVE);
		if (iterator == null) {
			Chk.wrt("Satellite2SheetAction::getImageWriter null iterator");
			return null;
		}
		writer = (ImageWriter) iterator.next();
		if (writer == null) {
			Chk.wrt("Satellite2SheetAction::getImageWriter null imageWriter");
			return null;
		}
		return writer;
	}

	/**
	 * Merges the four corners of every readable CSV. The first good file is copied, and each later
	 * one widens the result: indices 0 and 1 keep the smallest B and 2 and 3 the largest, while 0
	 * and 3 keep the smallest L and 1 and 2 the largest. Returns false when no CSV could be read.
	 */
	private boolean getSquareRegion(File[] fileArray) {
		// coord
		double[] degreeB = new double[4];
		double[] degreeL = new double[4];

		int count = 0;
		boolean ret;
		for (int ii = 0; ii < fileArray.length; ii++) {
			String name = fileArray[ii].getName();
			if (StringUtil.isSameExtension(name, "csv") == false) {
				continue;
			}
			ret = getSquareRegion(fileArray[ii]);
			if (ret == true) {
				if (count == 0) {
					for (int jj = 0; jj < 4; jj++) {
						degreeB[jj] = workDegreeB[jj];
						degreeL[jj] = workDegreeL[jj];
					}
				} else {
					// For example, if the first file has B[0]=35.10 and a later one 35.05, the
					// merged B[0] becomes 35.05.
					if (workDegreeB[0] < degreeB[0]) {
						degreeB[0] = workDegreeB[0];
					}
					if (workDegreeB[1] < degreeB[1]) {
						degreeB[1] = workDegreeB[1];
					}
					if (workDegreeB[2] > degreeB[2]) {
						degreeB[2] = workDegreeB[2];
					}
					if (workDegreeB[3] > degreeB[3]) {
						degreeB[3] = workDegreeB[3];
					}
					if (workDegreeL[0] < degreeL[0]) {
						degreeL[0] = workDegreeL[0];
					}
					if (workDegreeL[1] > degreeL[1]) {
						degreeL[1] = workDegreeL[1];
					}
					if (workDegreeL[2] > degreeL[2]) {
						degreeL[2] = workDegreeL[2];
					}
					if (workDegreeL[3] < degreeL[3]) {
						degreeL[3] = workDegreeL[3];
					}
				}
				count++;
			}
		}
		if (count == 0) {
			return false;
		}
		// The merged corners are written back only at the end, because each per-file call above
		// overwrites the work arrays.
		for (int ii = 0; ii < 4; ii++) {
			workDegreeB[ii] = degreeB[ii];
			workDegreeL[ii] = degreeL[ii];
		}
		return true;
	}

	/**
	 * Reads one CSV whose cell (0,0) is 位置 and whose rows 1 to 4 each hold B and L as degrees,
	 * minutes and seconds in columns 1 to 3 and 4 to 6. Rows 1, 2, 3 and 4 fill corner indices 3,
	 * 2, 1 and 0. Any failure is reported as a warning and returns false, possibly after some
	 * corners were already overwritten.
	 */
	private boolean getSquareRegion(File fileCSV) {
		String absoluteFileName = fileCSV.getAbsolutePath();

		// read csv
		LandReport report = appMediator.getLandReport();
		CSVData csvData = new CSVData();
		if (csvData.readCsvFile(absoluteFileName, fileCSV.getName(), report) == false) {
			report.report(Reportable.WARNING, absoluteFileName
					+ "がリードできません");
			return false;
		}
		if (csvData.getRowCount() < 5) {
			report.report(Reportable.WARNING, absoluteFileName
					+ "が５行未満です");
			return false;
		}

		// first word check
		String wordCheck = csvData.getString(0, 0);
		if ((wordCheck == null)
				|| (wordCheck.compareTo("位置") != 0)) {
			report.report(Reportable.WARNING, absoluteFileName
					+ "の１行１列目が「位置」ではありません");
			return false;
		}
		for (int ii = 1; ii <= 4; ii++) {
			// column count
			int columnCount = csvData.getColumnCount(ii);
			// At least seven columns are needed because column 6 is the last one read; the message
			// shows the row as ii + 1 to count from one.
			if (columnCount <= 6) {
				report.report(Reportable.WARNING, absoluteFileName + "の"
						+ (ii + 1) + "行目の列数が６以下です");
				return false;
			}

			// get data
			String stringBD = csvData.getString(ii, 1);
			String stringBM = csvData.getString(ii, 2);
			String stringBS = csvData.getString(ii, 3);
			String stringLD = csvData.getString(ii, 4);
			String stringLM = csvData.getString(ii, 5);
			String stringLS = csvData.getString(ii, 6);

			// digit
			double digitBD = StringUtil.parseDouble(stringBD);
			double digitBM = StringUtil.parseDouble(stringBM);
			double digitBS = StringUtil.parseDouble(stringBS);
			double digitLD = StringUtil.parseDouble(stringLD);
			double digitLM = StringUtil.parseDouble(stringLM);
			double digitLS = StringUtil.parseDouble(stringLS);

			// degree
			double degreeB = digitBD + digitBM / 60 + digitBS / 3600;
			// Sexagesimal to decimal degrees; for example 35, 30, 36 gives 35 + 30/60 + 36/3600 =
			// 35.51.
			double degreeL = digitLD + digitLM / 60 + digitLS / 3600;

			// type of square region
			switch (ii) {
			// Indices run against row order so that createDataSet's pixel mapping puts index 0 at
			// the image's bottom-left and index 3 at its top-left.
			case 1:
				workDegreeB[3] = degreeB;
				workDegreeL[3] = degreeL;
				break;
			case 2:
				workDegreeB[2] = degreeB;
				workDegreeL[2] = degreeL;
				break;
			case 3:
				workDegreeB[1] = degreeB;
				workDegreeL[1] = degreeL;
				break;
			case 4:
				workDegreeB[0] = degreeB;
				workDegreeL[0] = degreeL;
				break;
			default:
				break;
			}
		}
		return true;
	}

	/**
	 * Loads every CSV and its TIFF, adding two DataSet entries per file in listing order; returns
	 * null when none could be built, which processRegion reports as no image.
	 */
	private DataSet[] createDataSet(File[] fileArray, CheckInfo infoChecked) {
		// list
		ArrayList dataSetList = new ArrayList(100);

		// process
		for (int ii = 0; ii < fileArray.length; ii++) {
			// extension
			String name = fileArray[ii].getName();
			if (StringUtil.isSameExtension(name, "csv") == false) {
				continue;
			}
			createDataSet(fileArray[ii], dataSetList, infoChecked);
		}

		// array
		int size = dataSetList.size();
		if (size == 0) {
			return null;
		}
		DataSet[] dataSetArray = new DataSet[size];
		for (int ii = 0; ii < size; ii++) {
			dataSetArray[ii] = (DataSet) dataSetList.get(ii);
		}
		return dataSetArray;
	}

	/**
	 * Reads the CSV's corners, finds the matching TIFF, converts the corners to plane XY and
	 * splits the quadrilateral along its 0-to-2 diagonal into two triangles, each with its own
	 * mapping to image pixels. A file that fails any step adds nothing, but the outline is
	 * registered in infoChecked before the image is read, so an unreadable TIFF still shows its
	 * outline.
	 */
	private void createDataSet(File fileCsv, ArrayList dataSetList,
			CheckInfo infoChecked) {
		LandReport report = appMediator.getLandReport();
		int coordNumber = satellite2SheetDialog.getCoordNumber();

		// square region
		boolean ret = getSquareRegion(fileCsv);
		if (ret == false) {
			return;
		}
		double[] degreeB = new double[4];
		double[] degreeL = new double[4];
		System.arraycopy(workDegreeB, 0, degreeB, 0, 4);
		System.arraycopy(workDegreeL, 0, degreeL, 0, 4);

		// file tif
		String fileTifName = StringUtil
				.getBodyName(fileCsv.getAbsolutePath())
				+ "." + FILE_EXTENSION_OPEN;
		File fileTif = new File(fileTifName);
		if (fileTif.exists() == false) {
			report.report(Reportable.WARNING, fileTifName + "がありません");
			return;
		}

		// coord
		double[] coordArrayX = new double[5];
		double[] coordArrayY = new double[5];

		for (int ii = 0; ii < 4; ii++) {
			if (BL2XY.calcXYDegree(degreeL[ii], degreeB[ii], coordNumber) == false) {
				ErrorLog.println("Satellite2SheetAction::createDataSet fail BL2XY ii="
						+ ii);
				return;
			}
			coordArrayX[ii] = BL2XY.coordinateX;
			coordArrayY[ii] = BL2XY.coordinateY;
		}
		coordArrayX[4] = coordArrayX[0];
		coordArrayY[4] = coordArrayY[0];

		// polyline
		Polyline3d polyline = new Polyline3d(5, coordArrayX, coordArrayY);
		infoChecked.addInfo("衛星画像の範囲 " + fileTif.getName(), polyline,
				polyline.getFirstPoint(), polyline);

		// buffered image
		BufferedImage bufferedImage = null;
		try {
			bufferedImage = ImageIO.read(fileTif);
		} catch (IOException e) {
			ErrorLog.println("Satellite2SheetAction::createDataSet fail read "
					+ fileTif.getAbsolutePath());
			return;
		}
		// ImageIO.read returns null rather than throwing when no installed reader accepts the
		// file.
		if (bufferedImage == null) {
			ErrorLog
					.println("Satellite2SheetAction::createDataSet null bufferedImage "
							+ fileTif.getAbsolutePath());
			return;
		}

		// size
		int sizeX = bufferedImage.getWidth();
		int sizeY = bufferedImage.getHeight();
		Chk.wrt("Satellite2SheetAction::createDataSet sizeX=" + sizeX
				+ " sizeY=" + sizeY);

		// data set
		DataSet[] dataSetArray = new DataSet[2];

		// tri point
		TriPoint triPoint1 = new TriPoint(new Point3d(coordArrayX[0],
				coordArrayY[0], -999.0), new Point3d(coordArrayX[1],
				coordArrayY[1], -999.0), new Point3d(coordArrayX[2],
				coordArrayY[2], -999.0));

		// Triangle 1 holds corners 0, 1 and 2, and triangle 2 holds corners 0, 2 and 3, so
		// together they cover the quadrilateral and share the 0-to-2 diagonal.
		TriPoint triPoint2 = new TriPoint(new Point3d(coordArrayX[0],
				coordArrayY[0], -999.0), new Point3d(coordArrayX[2],
				coordArrayY[2], -999.0), new Point3d(coordArrayX[3],
				coordArrayY[3], -999.0));

		// matrix
		double[][] matrix33_1 = Geom2d.getMatrix(coordArrayX[0],
				coordArrayY[0], coordArrayX[1], coordArrayY[1], coordArrayX[2],
				coordArrayY[2], 0, sizeY, sizeX, sizeY, sizeX, 0);

		// Each matrix is built from three plane corners and their pixel corners: corner 0 goes to
		// (0, sizeY), 1 to (sizeX, sizeY), 2 to (sizeX, 0) and 3 to (0, 0). Fitting each triangle
		// on its own three corners lets all four corners map to their image corners.
		double[][] matrix33_2 = Geom2d.getMatrix(coordArrayX[0],
				coordArrayY[0], coordArrayX[2], coordArrayY[2], coordArrayX[3],
				coordArrayY[3], 0, sizeY, sizeX, 0, 0, 0);

		// set
		dataSetList.add(new DataSet(triPoint1, matrix33_1, bufferedImage));
		dataSetList.add(new DataSet(triPoint2, matrix33_2, bufferedImage));
	}

	/**
	 * Pairs one triangle with its plane-to-pixel matrix and the image it samples; both entries
	 * made from one file share a single BufferedImage.
	 */
	private class DataSet {
		TriPoint triPoint;
		double[][] matrix33;
		BufferedImage bufferedImage;

		DataSet(TriPoint triPoint, double[][] matrix33,
				BufferedImage bufferedImage) {
			this.triPoint = triPoint;
			this.matrix33 = matrix33;
			this.bufferedImage = bufferedImage;
		}
	}
}
