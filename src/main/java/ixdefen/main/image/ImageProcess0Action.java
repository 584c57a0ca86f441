/*
 * Converts every jpg file in a chosen folder to grayscale and writes each result under the same
 * name into a chosen output folder. processDialog shows the reusable dialog and checks that both
 * folders exist. process00 then reads the same dialog paths, so it depends on processDialog having
 * created the dialog. process01 lists the files and updates the progress fields, process02 reads,
 * converts and writes one file, and toGray converts through OpenCV.
 */
package ixdefen.main.image;

import com.googlecode.javacv.cpp.opencv_core;
import com.googlecode.javacv.cpp.opencv_imgproc;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import ixdefen.file.image.ImageFileUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;

/**
 * 入力フォルダの各 .jpg をグレースケールに変換し、同じファイル名で出力フォルダへ保存する
 */
public class ImageProcess0Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "画像処理0(グレースケール)";

	/**
	 * 画像処理0ダイアログ
	 */
	private ImageProcess0Dialog imageProcess0Dialog;

	public ImageProcess0Action(AppMediator appMediator)
	{
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog()
	{
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, sized and centered only once; later calls reuse it with its
		// previous field text and only clear the OK flag.
		if (imageProcess0Dialog == null) {
			imageProcess0Dialog = new ImageProcess0Dialog(MENU_NAME, appMediator);
			imageProcess0Dialog.initialize();
			imageProcess0Dialog.pack();
			imageProcess0Dialog.setLocationToCenter(landFrame);
		} else {
			imageProcess0Dialog.initialize();
		}
		imageProcess0Dialog.setVisible(true);
		if (!imageProcess0Dialog.isOK()) return false;

		File fileOpen = new File(imageProcess0Dialog.getOpenJpg());
		if (!fileOpen.exists()) {
			appMediator.showWarningDialog("入力フォルダ[" + fileOpen + "]がありません");
			return false;
		}
		File fileSave = new File(imageProcess0Dialog.getSaveJpg());
		if (!fileSave.exists()) {
			appMediator.showWarningDialog("フォルダ[" + fileSave + "]がありません");
			return false;
		}
		return true;
	}

	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, GeoStateEdit geoStateEdit)
	{
		process01(new File(imageProcess0Dialog.getOpenJpg()), new File(imageProcess0Dialog.getSaveJpg()));
		appMediator.showReportLastRow();
		return true;
	}

	private void process01(File fileOpen, File fileSave)
	{
		String extend = "jpg";
		// A null list means no matching files were found; it is reported as a warning and nothing
		// is processed.
		File[] flist = ImageFileUtil.listupImageFiles(extend, fileOpen, landReport);
		if (flist == null) {
			landReport.report(Reportable.WARNING, fileOpen.getAbsolutePath() + "に." + extend + "がありません");
			return;
		}
		measureCountAll = flist.length;
		for (int m = 0; m < flist.length; ++m) {
			// Progress is set before each file, so for the third of ten files the text reads "3 /
			// 10  name.jpg"; cancellation is checked only after a file, so the current file always
			// finishes.
			measureCountCurrent = m;
			measureString0 = (m + 1) + " / " + flist.length + "  " + flist[m].getName();
			process02(flist[m], fileSave);
			if (measureCanceled) break;
		}
	}

	private void process02(File fileOpen, File fileSave)
	{
		BufferedImage image;
		try {
			image = ImageIO.read(fileOpen);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// ImageIO.read returns null when no reader accepts the file, which is reported rather than
		// thrown.
		if (image == null) {
			landReport.report(Reportable.WARNING, fileOpen.getAbsolutePath() + "がリードできませんでした");
			return;
		}
		// 出力は入力と同じファイル名（同名のファイルは上書き）
		File fileQuery = new File(fileSave, fileOpen.getName());
		try {
			ImageIO.write(toGray(image), "jpg", fileQuery);
			landReport.report(Reportable.REPORT, "保存 " + fileQuery.getAbsolutePath());
			appMediator.showReportLastRow();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * グレースケールに変換する（Y = 0.299R + 0.587G + 0.114B）
	 * @param image 元画像
	 * @return 1チャンネルのグレー画像
	 */
	static BufferedImage toGray(BufferedImage image)
	{
		opencv_core.IplImage origImage = opencv_core.IplImage.createFrom(image);
		// 元がグレーならそのまま
		if (origImage.nChannels() == 1) {
			BufferedImage gray = origImage.getBufferedImage();
			origImage.release();
			return gray;
		}
		opencv_core.IplImage grayImage = opencv_core.cvCreateImage(opencv_core.cvGetSize(origImage), 8, 1);
		opencv_imgproc.cvCvtColor(origImage, grayImage, opencv_imgproc.CV_BGR2GRAY);
		BufferedImage gray = grayImage.getBufferedImage();
		// Both native images are released once copied into a BufferedImage, since their memory
		// lies outside the Java heap.
		origImage.release();
		grayImage.release();
		return gray;
	}
}
