/*
 * Loads GeoTIFF images picked in a file chooser as reference layers on the 2D map, keeping only
 * images that overlap the area in view. actionPerformed refuses to run in 3D view, captures the
 * current map panel's world rectangle, shows a reusable multi-select chooser and starts a
 * background thread. On that thread process0 shows a wait cursor and calls process1. process1
 * sends folders to the recursive process2 and files to process3. process3 skips paths already
 * loaded, reads the corner coordinates, tests the overlap and registers each loaded image before
 * the map is redrawn.
 */
package ixdefen.main.image;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import ixdefen.file.image.ImageData;
import ixdefen.file.tif.TIFFileFilter;
import ixdefen.file.tif.TIFUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.Map2DPanel;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Lang;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class ImageReadGeoTiffAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	public static final String MENU_NAME_J = "参照 GeoTIFF";
	public static final String MENU_NAME_E = "Ref GeoTIFF";
	private String menuName;
	private JFileChooser fileChooser;
	private ImageReadGeoTiffPanel imageReadGeoTiffPanel;

	private AppMediator appMediator;
	/**
	 * Checked after each selected entry and after each directory child; once set, the remaining
	 * reads are stopped.
	 */
	boolean isCanceled;

	public ImageReadGeoTiffAction(String menuName, AppMediator appMediator) {
		super(menuName + "...");
		this.menuName = menuName;
		this.appMediator = appMediator;
	}

	public void actionPerformed(ActionEvent e) {
		if (appMediator.isView3D()) {
			appMediator.showWarningDialog(menuName, "[２D表示]でこのメニューを起動してください");
			return;
		}

		// The world rectangle is captured here, before the chooser opens, and every image in this
		// run is tested against it.
		int currentMap2DPanelIndex = appMediator.getPanelIndex(-1);
		Map2DPanel map2DPanel = appMediator.getMap2DPanel(currentMap2DPanelIndex);
		if (map2DPanel == null) {
			ErrorLog.println("ImageReadGeoTiffAction::actionPerformed null map2DPanel");
			return;
		}
		Rect2d rect2dMap = map2DPanel.getWorldRect();
		if (rect2dMap == null) {
			ErrorLog.println("ImageReadGeoTiffAction::actionPerformed null rect2d");
			return;
		}

		// The chooser and its accessory panel are created only once, so their settings carry over
		// between invocations.
		if (fileChooser == null) {
			imageReadGeoTiffPanel = new ImageReadGeoTiffPanel(menuName);
			fileChooser = new JFileChooser();
			fileChooser.setAccessory(imageReadGeoTiffPanel);
			fileChooser.setMultiSelectionEnabled(true);
			fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			fileChooser.setFileFilter(new TIFFileFilter());
			SwingUtil.increaseFileChooserHeight(fileChooser);
			appMediator.updateCurrentDirectory(fileChooser, 5);
		}
		LandFrame parent = appMediator.getLandFrame();
		int returnVal = fileChooser.showOpenDialog(parent);
		if (returnVal != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File f = fileChooser.getSelectedFile();
		if (f == null) {
			return;
		}
		imageReadGeoTiffPanel.updateIni(false);
		appMediator.setDirectory(f, 5, null);
		spawn(rect2dMap);
	}

	private void spawn(final Rect2d rect2dMap) {
		// Reading runs on a new thread, so actionPerformed returns as soon as the thread starts.
		Runnable runner = new Runnable() {
			public void run() {
				process0(rect2dMap);
			}
		};
		new Thread(runner).start();
	}

	private void process0(Rect2d rect2dMap) {
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));
		appMediator.getLandStatusBar().message(menuName + "...");
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursorSaved = landFrame.getCursor();
		Cursor cursorWait = new Cursor(Cursor.WAIT_CURSOR);
		landFrame.setCursor(cursorWait);

		// draw2D runs only when process1 finishes without throwing, and the finally block restores
		// the cursor in every case. Running out of memory is reported in the log and in a dialog;
		// other exceptions only print a stack trace.
		try {
			process1(rect2dMap);
			appMediator.draw2D();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			Chk.wrt("ImageReadGeoTifAction::process0 OutOfMemoryError " + e.toString());
			Chk.wrt("ImageReadGeoTifAction::process0 OutOfMemoryError " + e.getMessage());
			landReport.report(Reportable.WARNING, "メモリ不足でファイル読み込み処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			landFrame.setCursor(cursorSaved);
			appMediator.showReportLastRow();
		}
	}

	private void process1(Rect2d rect2dMap) {
		// The selection may mix files and folders. A directly selected file is read whatever its
		// extension, while folders are searched for .tif and .tiff files only.
		File[] files = fileChooser.getSelectedFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				process2(files[i], rect2dMap);
			} else if (files[i].isFile()) {
				process3(files[i], rect2dMap);
			} else {
				ErrorLog.println("ImageReadGeoTiffAction::process1 unknown file " + files[i].getAbsolutePath());
			}
			if (isCanceled) {
				break;
			}
		}
	}

	/**
	 * Returns how many files process3 accepted, searching recursively; a null listFiles result or
	 * an empty folder gives 0.
	 */
	private int process2(File dir, Rect2d rect2dMap) {
		int count = 0;
		File[] childFiles = dir.listFiles();
		if (childFiles == null) {
			return 0;
		}
		int num = childFiles.length;
		if (num == 0) {
			return 0;
		}
		for (int i = 0; i < num; i++) {
			if (childFiles[i].isDirectory()) {
				int subCount = process2(childFiles[i], rect2dMap);
				count += subCount;
			} else if (childFiles[i].isFile()) {
				if (StringUtil.isSameExtension(childFiles[i].getName(), "tif")
					|| StringUtil.isSameExtension(childFiles[i].getName(), "tiff")) {
					boolean done = process3(childFiles[i], rect2dMap);
					if (done) {
						count++;
					}
				}
			}
			if (isCanceled) {
				break;
			}
		}
		return count;
	}

	private boolean process3(File file, Rect2d rect2dMap) {
		// Never changed, so any file that reaches loading counts as done even when loadImage
		// fails.
		boolean done = true;
		LandReport landReport = appMediator.getLandReport();

		// Duplicates are judged by full path, so a same-named file from another folder is still
		// read.
		if (isDoneRead(file)) {
			return false;
		}

		// GeoTIFF WorldFile の読み込み
		Rect2d rect2dGeo = TIFUtil.getWorldRectangle(file);
		// Null means the corner coordinates could not be obtained; the file is reported and
		// skipped.
		if (rect2dGeo == null) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + Lang.select(" 表示する範囲が取得できませんでした", " cannot get corner coordinates"));
			return false;
		}

		// 重なり判定
		if (!rect2dGeo.isIntersect(rect2dMap)) {
			// Images lying wholly outside the captured view are skipped without a report.
			return false;
		}

		// 画像読み込み実行
		AffineTransform affine = null;
		boolean resolutionHigh = imageReadGeoTiffPanel.isResolutionHigh();
		ImageData imageData = new ImageData(file.getAbsolutePath(), file.getName(),
			rect2dGeo, affine, resolutionHigh, 4);
		boolean isOK = imageData.loadImage();
		if (isOK) {
			ImageMediator imageMediator = new ImageMediator(imageData);
			// Added to the index-0 image list, which isDoneRead scans, so reading the same path
			// again later in the run is skipped.
			appMediator.addImageMediator(imageMediator, 0);
			appMediator.getDataManager().addImageNode(file.getName(), imageMediator, 0);
			String strOK = file.getAbsolutePath() + Lang.select(" リードしました", " read");
			landReport.report(Reportable.REPORT, strOK);
			// The line labelled X prints rect2dGeo's Y bounds, and the line labelled Y prints its
			// X bounds.
			landReport.report(Reportable.REPORT, " X : " + Fmt.fmt(rect2dGeo.minY, 3) + " - " + Fmt.fmt(rect2dGeo.maxY, 3));
			landReport.report(Reportable.REPORT, " Y : " + Fmt.fmt(rect2dGeo.minX, 3) + " - " + Fmt.fmt(rect2dGeo.maxX, 3));
		} else {
			String strNG = file.getAbsolutePath() + Lang.select(" リードできませんでした", " cannot read");
			landReport.report(Reportable.WARNING, strNG);
		}
		return done;
	}

	private boolean isDoneRead(File file) {
		String fileName = file.getAbsolutePath();
		// The raw list is cast one element at a time, and the cost of each check grows with the
		// number of images already loaded.
		ArrayList imageMediatorList = appMediator.getImageMediatorList(0);
		int size = imageMediatorList.size();
		for (int i = 0; i < size; i++) {
			ImageMediator imageMediator = (ImageMediator)imageMediatorList.get(i);
			if (imageMediator.getImageData().getFullName().compareTo(fileName) == 0) {
				return true;
			}
		}
		return false;
	}

}
