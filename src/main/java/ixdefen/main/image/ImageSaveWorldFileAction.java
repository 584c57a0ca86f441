/*
 * Writes a georeferenced copy of the single loaded image, plus a world file, into a chosen folder,
 * using a Helmert transformation that must already be computed. process0 checks the licence, the
 * transformation and the image count, shows the folder dialog and validates the folder, then
 * startProcess runs the work on a new thread. runWithMonitor sets a wait cursor, opens a progress
 * monitor and calls saveWorldFile. saveWorldFile either copies the source file unchanged when the
 * rotation angle is zero or rotates it into a larger image. It then maps the corners of the source
 * area through the 3x3 matrix and writes their bounding box as the world file.
 */
package ixdefen.main.image;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.helmert.HelmertData;
import ixdefen.file.image.ImageData;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.file.tif.TIFUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class ImageSaveWorldFileAction extends MeasurableAction {

	private static final String MENU_NAME = "ワールドファイルとTIFF保存";
	private static final double UNDEF_ELEVATION = -999.0;

	private AppMediator appMediator;
	private ImageSaveWorldFileDialog imageSaveWorldFileDialog;
	private Rect2d rect2dWork;

	public ImageSaveWorldFileAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.rect2dWork = new Rect2d();
		this.appMediator = appMediator;
	}
	
	public void process0(HelmertData helmertData) {
		super.measureInitialize();

		if (!AppOpt.isLicenseOK()) {
			appMediator.showWarningDialog(MENU_NAME,
					"ライセンスが設定されていないので保存できません");
			return;
		}

		if (helmertData.getMatrixOrg() == null) {
			appMediator.showWarningDialog(MENU_NAME,
					"変換が計算されていません");
			return;
		}

		ArrayList imageMediatorList = appMediator.getImageMediatorList(2);
		int size = imageMediatorList.size();
		// Exactly one image must be returned; with zero or several there is no single source, so
		// the action stops and shows the count.
		if (size != 1) {
			appMediator.showWarningDialog(MENU_NAME,
					"変換対象の画像の数が" + size + "で特定できません");
			return;
		}
		ImageMediator imageMediator = (ImageMediator)imageMediatorList.get(0);
		ImageData imageData = imageMediator.getImageData();

		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is created, packed and centred on first use and only re-initialised on later
		// runs, so the same instance is shown each time.
		if (imageSaveWorldFileDialog == null) {
			imageSaveWorldFileDialog = new ImageSaveWorldFileDialog(MENU_NAME, appMediator);
			imageSaveWorldFileDialog.initialize();
			imageSaveWorldFileDialog.pack();
			imageSaveWorldFileDialog.setLocationToCenter(landFrame);
		} else {
			imageSaveWorldFileDialog.initialize();
		}

		imageSaveWorldFileDialog.show();
		if (!imageSaveWorldFileDialog.isOK()) {
			return; // 終了
		}
		
		appMediator.messageToStatusbar(null);

		String folder = imageSaveWorldFileDialog.getFolderSave();
		if (folder == null || folder.length() == 0) {
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return;
		}
		File folderSave = new File(folder);
		if (!folderSave.exists()) {
			appMediator.showWarningDialog("フォルダ[" + folder + "]がありません");
			return;
		}
		// The path must exist and be a directory; a plain file with that name is rejected.
		if (!folderSave.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + folder + "]はフォルダではありません");
			return;
		}

		startProcess(imageData, helmertData, folderSave);
	}

	private void startProcess(final ImageData imageData, final HelmertData helmertData, final File folder) {
		// The save runs on its own thread, so process0 returns as soon as that thread is started.
		Runnable runnable = new Runnable() {
			public void run() {
				runWithMonitor(imageData, helmertData, folder);
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	private void runWithMonitor(final ImageData imageData, final HelmertData helmertData, final File folder) {
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, "ワールドファイルとTIFF保存開始...");
		
		LandFrame landFrame = appMediator.getLandFrame();
		// The old cursor is kept so that the finally block can restore it however the save ends.
		Cursor cursorOld = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
			monitorMulti.spawn(appMediator.getLandFrame());
			saveWorldFile(imageData, helmertData, folder);
		} catch (OutOfMemoryError e) {
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			landFrame.setCursor(cursorOld);
			landReport.report(Reportable.REPORT, "ワールドファイルとTIFF保存終了");
			appMediator.showReportLastRow();
			this.measureProcessDone = true;
		}
	}

	private void saveWorldFile(ImageData imageData,
			HelmertData helmertData,
			File folder) {

		LandReport landReport = appMediator.getLandReport();
		Rect2d rect2dSrc = imageData.getRect2dArea();
		Chk.wrt("ImageSaveWorldFileAction::process3 width " + imageData.getWidth());
		Chk.wrt("ImageSaveWorldFileAction::process3 height " + imageData.getHeight());
		Chk.wrt("ImageSaveWorldFileAction::process3 rect2dSrc " + rect2dSrc);

		double matrix33[][] = helmertData.getMatrix33();
		if (matrix33 == null) {
			ErrorLog.println("ImageSaveWorldFileAction::process3 null matrix33");
			return;
		}

		String pathSrc = imageData.getFullName();
		File fileSrc = new File(pathSrc);
		if (!fileSrc.exists()) {
			appMediator.showWarningDialog(MENU_NAME,
					"元のファイル" + pathSrc + "がありません");
			return;
		}

		Dimension size = TIFUtil.getImageSize(fileSrc);
		if (size == null) {
			appMediator.showWarningDialog(MENU_NAME,
					"元のファイル" + pathSrc + "のサイズが取得できません");
			return;
		}
		Chk.wrt("ImageSaveWorldFileAction::process3 dimension " + size);

		// The output keeps the source file name, so picking the source's own folder would
		// overwrite it; identical absolute paths are therefore refused.
		File fileDst = new File(folder, imageData.getFileName());;
		if (fileDst.getAbsolutePath().compareTo(fileSrc.getAbsolutePath()) == 0) {
			appMediator.showWarningDialog(MENU_NAME,
					"元のファイル" + pathSrc + "と作成するファイルが同じです。別のフォルダを指定してください");
			return;
		}
		
		boolean result = true;
		// When sita parses to zero, the file is copied byte for byte and the original pixel size
		// is kept. Otherwise the image is rotated, and the rotated image's size is the one written
		// to the world file.
		double sita = StringUtil.parseDouble(helmertData.getSita());
		if (sita == 0) {
			result = Util.copyFileStream(fileSrc.getAbsolutePath(), fileDst.getAbsolutePath());
			if (result) {
				size = (Dimension)size.clone();
			} else {
				appMediator.showWarningDialog(MENU_NAME,
						fileSrc.getAbsolutePath() + "から" + fileDst.getAbsolutePath() + "へコピーできません");
				return;
			}
		} else {
			size = rotateAndSaveImage(fileSrc, sita, fileDst);
			if (size == null) {
				return;
			}
		}
		landReport.report(Reportable.REPORT, fileDst.getAbsolutePath() + "を保存しました");
		
		double[] xo = new double[4];
		double[] yo = new double[4];
		double[] xm = new double[4];
		double[] ym = new double[4];
		
		// The corners of the source area, in the order min-min, max-min, max-max, min-max, are
		// mapped through matrix33. Their bounding box becomes the extent written with the pixel
		// width and height.
		xo[0] = rect2dSrc.minX;
		yo[0] = rect2dSrc.minY;
		xo[1] = rect2dSrc.maxX;
		yo[1] = rect2dSrc.minY;
		xo[2] = rect2dSrc.maxX;
		yo[2] = rect2dSrc.maxY;
		xo[3] = rect2dSrc.minX;
		yo[3] = rect2dSrc.maxY;
		Geom2d.transform(matrix33, xo, yo, xm, ym);
		
		Rect2d rect2dDst = new Rect2d();
		rect2dDst.expand(4, xm, ym);
		Chk.wrt("ImageSaveWorldFileAction::process3 rect2dDst " + rect2dDst);
		
		String pathWorld = TFWDataUtil.getWorldFileName(fileDst.getAbsolutePath());
		if (TFWDataUtil.writeWorldFile(pathWorld, rect2dDst, size.width, size.height, landReport)) {
			landReport.report(Reportable.REPORT, pathWorld + "を保存しました");
		}
		
		// Cancellation is only reported here; the image and world file above have already been
		// written.
		if (measureCanceled) {
			landReport.report(Reportable.WARNING, "処理を中断したので、全てのデータがファイルに保存されていません");
		}
	}

	/**
	 * Rotates the image about its centre onto a canvas just large enough for the rotated corners,
	 * saves it to fileDst and returns its size. It returns null if reading or saving fails.
	 */
	private Dimension rotateAndSaveImage(File fileSrc, double sita, File fileDst) {
		
		LandReport landReport = appMediator.getLandReport();
		this.measureString0 = "リード " + fileSrc.getAbsolutePath();
		this.measureCountAll = 1;
		this.measureCountCurrent = 0;

		BufferedImage bufferedImageSrc = ImageUtil.readImageFile(fileSrc, landReport);
		if (bufferedImageSrc == null) {
			return null;
		}

		int sizeSrcX = bufferedImageSrc.getWidth();
		int sizeSrcY = bufferedImageSrc.getHeight();
		Chk.wrt("ImageSaveWorldFileAction::process4 sizeSrcX=" + sizeSrcX);
		Chk.wrt("ImageSaveWorldFileAction::process4 sizeSrcY=" + sizeSrcY);
		double halfx = sizeSrcX / 2.0;
		double halfy = sizeSrcY / 2.0;
		
		// The rotation matrix has no offset, so the corners are given relative to the image centre
		// before they are transformed.
		double[][] matrixRotate = Geom2d.getMatrixRotate(0, 0, sita);
		double[] xo = new double[4];
		double[] yo = new double[4];
		double[] xm = new double[4];
		double[] ym = new double[4];
		
		xo[0] = - halfx;
		yo[0] = - halfy;
		xo[1] = halfx;
		yo[1] = - halfy;
		xo[2] = halfx;
		yo[2] = halfy;
		xo[3] = - halfx;
		yo[3] = halfy;
		Geom2d.transform(matrixRotate, xo, yo, xm, ym);
		
		Rect2d rect2dDst = new Rect2d();
		rect2dDst.expand(4, xm, ym);
		Chk.wrt("ImageSaveWorldFileAction::process3 rect2dDst " + rect2dDst);

		// The bounding-box spans are truncated to int. For example, a span from -60.0 to 60.4
		// gives 120 pixels and a halfxm of 60.0.
		int sizeDstX = (int) (rect2dDst.maxX - rect2dDst.minX);
		int sizeDstY = (int) (rect2dDst.maxY - rect2dDst.minY);
		double halfxm = sizeDstX / 2.0;
		double halfym = sizeDstY / 2.0;

		Chk.wrt("ImageSaveWorldFileAction::process4 sizeDstX=" + sizeDstX);
		Chk.wrt("ImageSaveWorldFileAction::process4 sizeDstY=" + sizeDstY);
			
		double[] xy = new double[2];
		BufferedImage bufferedImageDst;
		// A 1-bit source gets a two-entry palette, black at index 0 and white at index 1, with one
		// array shared by red, green and blue, so the output stays black and white. Any other
		// source type becomes 24-bit RGB.
		if (bufferedImageSrc.getType() == BufferedImage.TYPE_BYTE_BINARY) {
			byte[] reds = new byte[2];
			reds[1] = (byte) 0xff;
			byte[] greens = reds;
			byte[] blues = reds;
			IndexColorModel colorModel = new IndexColorModel(1,
					reds.length,
					reds, greens, blues);
			bufferedImageDst = new BufferedImage(
					sizeDstX,
					sizeDstY,
					BufferedImage.TYPE_BYTE_BINARY,
					colorModel);
		} else {
			bufferedImageDst = new BufferedImage(
					sizeDstX,
					sizeDstY,
					BufferedImage.TYPE_INT_RGB);
		}

		this.measureString0 = "画像の回転";
		// Progress is counted in destination columns.
		this.measureCountAll = sizeDstX;
		for (int xm0 = 0; xm0 < sizeDstX; ++xm0) {
			this.measureCountCurrent = xm0;
			for (int ym0 = 0; ym0 < sizeDstY; ++ym0) {
				// Each destination pixel is taken relative to the destination centre, transformed
				// by matrixRotate and shifted by the source half sizes to find its source pixel.
				// Pixels that land outside the source are painted white.
				Geom2d.transform(matrixRotate, xm0 - halfxm, ym0 - halfym, xy); 
				int xo0 = (int) (xy[0] + halfx);
				int yo0 = (int) (xy[1] + halfy);
				if (xo0 >= 0 && xo0 < sizeSrcX && yo0 >= 0 && yo0 < sizeSrcY) {
					int rgb = bufferedImageSrc.getRGB(xo0, yo0);
					bufferedImageDst.setRGB(xm0, ym0, rgb);
				} else {
					bufferedImageDst.setRGB(xm0, ym0, Color.white.getRGB());
				}
			}
		}
			
		// A failed save returns null, which makes saveWorldFile stop without writing a world file.
		if (!ImageUtil.saveImageFile(bufferedImageDst, fileDst, landReport)) {
			return null;
		}
		return new Dimension(sizeDstX, sizeDstY);
	}

}
