/*
 * Rotates every JPEG in a chosen input folder by a small angle taken from a dialog and writes each
 * result, under the same name, into a chosen output folder. processDialog shows the dialog and
 * checks that both folders are given and exist. process00 then runs processRotate, which checks
 * the folders again, logs the settings and passes the folders to processFiles. processFiles walks
 * the listed images, updating the inherited progress fields and stopping early once
 * measureCanceled is set, and processImage rotates one image about its centre, pixel by pixel.
 */
package ixdefen.main.image;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import ixdefen.file.image.ImageFileUtil;
import ixdefen.file.image.ImageUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;

public class ImageRotateSlightAction extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "画像をわずかに回転";

	private ImageRotateSlightDialog imageRotateSlightDialog;

	public ImageRotateSlightAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	public boolean processDialog() {
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred once and then kept in the field; later calls
		// only re-initialise it. processRotate reads its values, so processDialog must run first.
		if (imageRotateSlightDialog == null) {
			imageRotateSlightDialog = new ImageRotateSlightDialog(MENU_NAME, appMediator);
			imageRotateSlightDialog.initialize();
			imageRotateSlightDialog.pack();
			imageRotateSlightDialog.setLocationToCenter(landFrame);
		} else {
			imageRotateSlightDialog.initialize();
		}
		imageRotateSlightDialog.setVisible(true);
		// Returning false here and in the checks below stops the action before any file is
		// touched.
		if (!imageRotateSlightDialog.isOK()) {
			return false;
		}
		
		String folder = imageRotateSlightDialog.getOpenJpg();
		if (folder == null || folder.length() == 0) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return false;
		}
		File dirIn = new File(folder);
		if (!dirIn.exists()) {
			appMediator.showWarningDialog("入力フォルダ[" + dirIn + "]がありません");
			return false;
		}
		
		folder = imageRotateSlightDialog.getSaveJpg();
		if (folder == null || folder.length() == 0) {
			appMediator.showWarningDialog("出力ファイルが指定されていません");
			return false;
		}
		File dirOut = new File(folder);
		if (!dirOut.exists()) {
			appMediator.showWarningDialog("出力フォルダ[" + dirOut + "]がありません");
			return false;
		}
		
		return true;
	}

	public boolean process00(CheckInfo check00, CheckInfo check01,
			GeoStateEdit edit) {

		processRotate();
		
		return true;
	}

	private void processRotate() {

		String folder = imageRotateSlightDialog.getOpenJpg();
		if (folder == null || folder.length() == 0) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return;
		}
		File dirIn = new File(folder);
		if (!dirIn.exists()) {
			appMediator.showWarningDialog("ファイル[" + folder + "]がありません");
			return;
		}
		
		// dirOut stays null when the output path is empty, and the next check turns that into a
		// warning.
		File dirOut = null;
		folder = imageRotateSlightDialog.getSaveJpg();
		if (folder != null && folder.length() > 0) {
			dirOut = new File(folder);
			if (!dirOut.exists()) {
				appMediator.showWarningDialog("フォルダ[" + dirOut + "]がありません");
				return;
			}
		}
		if (dirOut == null) {
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return;
		}

		landReport.report(Reportable.REPORT, "入力フォルダ " + dirIn.getAbsolutePath());
		landReport.report(Reportable.REPORT, "回転角度 " + imageRotateSlightDialog.getRotateDegree());
		landReport.report(Reportable.REPORT, "出力フォルダ " + dirOut.getAbsolutePath());
		
		processFiles(dirIn, dirOut);
	}
	
	private void processFiles(File dirIn, File dirOut) {
		// A null result means no .jpg files were found, so nothing is written.
		File[] files = ImageFileUtil.listupImageFiles("jpg", dirIn, landReport);
		if (files == null) {
			landReport.report(Reportable.WARNING, dirIn.getAbsolutePath() + "に.jpgがありません");
			return;
		}
		
		this.measureCountAll = files.length;
		for (int i = 0; i < files.length; i++) {
			this.measureCountCurrent = i;
			this.measureString0 = (i + 1) + " / " + files.length + "  " + files[i].getName();
			processImage(files[i], dirOut);
			// Cancellation is checked only after processImage returns, so the image in progress is
			// still rotated and saved.
			if (this.measureCanceled) {
				break;
			}
		}
		
		appMediator.showReportLastRow();
	}

	private void processImage(File fileIn, File dirOut) {
		
		// The angle is negated because each output pixel looks up its source pixel, which needs
		// the opposite rotation.
		double deg = -imageRotateSlightDialog.getRotateDegree();
		double rad = Math.toRadians(deg);
		
		// リード
		BufferedImage bi;
		try {
			bi = ImageIO.read(fileIn);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// ImageIO.read returns null for a file that no installed reader can decode, and such a
		// file is skipped without a message.
		if (bi == null) {
			return;
		}
		int w = bi.getWidth();
		int h = bi.getHeight();
		int cx = w / 2;
		int cy = h / 2;
		
		// An output pixel whose source falls outside the image is never set and keeps the new
		// image's initial value of zero, which is black in TYPE_INT_RGB.
		BufferedImage bo  = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int xo = 0; xo < w; ++xo) {
			for (int yo = 0; yo < h; ++yo) {
				double ox = xo - cx;
				double oy = yo - cy;
				// Example: a 100x80 image gives cx=50 and cy=40. With a dialog angle of 90, rad is
				// -π/2, so output pixel (90,40) has dist 40 and angle -π/2, and the int casts pick
				// source pixel (50,0).
				double dist = Math.sqrt(ox * ox + oy * oy);
				double ang = Math.atan2(oy, ox) + rad;
				int xi = (int) (cx + dist * Math.cos(ang));
				int yi = (int) (cy + dist * Math.sin(ang));
				if (xi >= 0 && xi < w && yi >= 0 && yi < h) {
					bo.setRGB(xo, yo, bi.getRGB(xi, yi));
				}
			}
		}
		// ライト
		File fileOut = new File(dirOut, fileIn.getName());
		ImageUtil.saveImageFile(bo, fileOut, landReport);
		landReport.report(Reportable.REPORT, "保存 " + fileOut.getAbsolutePath());

		// The report view is refreshed on the first image and on every hundredth one after it,
		// because measureCountCurrent is the zero-based index.
		if (this.measureCountCurrent % 100 == 0) {
			appMediator.showReportLastRow();
		}
	}

}
