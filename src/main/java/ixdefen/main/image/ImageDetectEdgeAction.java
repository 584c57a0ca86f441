/*
 * Runs one OpenCV edge filter (Laplacian, Sobel or Canny, through the JavaCV bindings) over the
 * JPG images picked in a dialog and saves each result as a JPG with the same name in an output
 * folder. processDialog shows and checks the dialog. process00 then calls process01, which checks
 * the input and output paths again. process02 lists the images and loops over them, and process03
 * sends each image to the filter chosen in the dialog. The dialog field is set up in
 * processDialog, so that method must run before process00. The reportSetting flag makes sure the
 * Sobel and Canny parameters are reported only once per batch.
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
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

public class ImageDetectEdgeAction extends WelraTroAction
{
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "エッジ検出";

	/**
	 * エッジ検出ダイアログ
	 */
	private ImageDetectEdgeDialog imageDetectEdgeDialog;

	/**
	 * 処理のパラメタをレポート済みか
	 */
	private boolean reportSetting = false;

	public ImageDetectEdgeAction(AppMediator appMediator)
	{
		super(MENU_NAME,appMediator);
	}

	@Override
	public boolean processDialog()
	{
		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred only on the first call; later calls reuse the
		// same window and only re-initialize it, and process01 later reads its current values.
		if(imageDetectEdgeDialog == null){
			imageDetectEdgeDialog = new ImageDetectEdgeDialog(MENU_NAME,appMediator);
			imageDetectEdgeDialog.initialize();
			imageDetectEdgeDialog.pack();
			imageDetectEdgeDialog.setLocationToCenter(landFrame);
		} else {
			imageDetectEdgeDialog.initialize();
		}
		imageDetectEdgeDialog.setVisible(true);

		// A cancelled dialog returns false so that no processing follows.
		if( ! imageDetectEdgeDialog.isOK()) return false;

		String fileInput = imageDetectEdgeDialog.getOpenJpg();
		if(fileInput == null || fileInput.length() == 0){
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return false;
		}

		File fileStart = new File(fileInput);
		// Only existence is checked here, so either a file or a folder passes.
		if( ! fileStart.exists()){
			appMediator.showWarningDialog("入力フォルダ[" + fileStart + "]がありません");
			return false;
		}

		return true;
	}

	@Override
	public boolean process00(CheckInfo chk1,CheckInfo chk2
										,GeoStateEdit appEdit)
	{
		process01();

		return true;
	}

	private void process01()
	{
		String fileInput = imageDetectEdgeDialog.getOpenJpg();
		if(fileInput == null || fileInput.length() == 0){
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return;
		}

		File fileStart = new File(fileInput);
		if( ! fileStart.exists()){
			appMediator.showWarningDialog("ファイル[" + fileInput + "]がありません");
			return;
		}

		File fileQuery = null;
		String fileSave = imageDetectEdgeDialog.getSaveJpg();
		// An empty save path leaves fileQuery null, which the next check reports; a given path
		// only has to exist, and it is not checked to be a folder.
		if(fileSave != null && fileSave.length() > 0){
			fileQuery = new File(fileSave);
			if( ! fileQuery.exists()){
				appMediator.showWarningDialog("フォルダ[" + fileQuery + "]がありません");
				return;
			}
		}

		if(fileQuery == null){
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return;
		}

		process02(fileStart,fileQuery);

		// Shows the last report row after the whole batch, on top of the per-file calls in the
		// filter methods.
		appMediator.showReportLastRow();
	}

	private void process02(File fileStart,File fileSave)
	{
		String extend = "jpg";
		// A null list means no usable .jpg was found; the warning goes to the report instead of a
		// dialog.
		File[] flist = ImageFileUtil.listupImageFiles(extend,fileStart
														,landReport);
		if(flist == null){
			landReport.report(Reportable.WARNING
						,fileStart.getAbsolutePath() + "に." + extend + "がありません");
			return;
		}

		// Reset per batch so that the first Sobel or Canny image of this run reports its
		// parameters again.
		reportSetting = false;

		// measureCountAll, measureCountCurrent, measureString0 and measureCanceled come from the
		// base class; the loop updates them for each file and stops early once measureCanceled is
		// set.
		measureCountAll = flist.length;

		for(int m = 0; m < flist.length; ++m){
			measureCountCurrent = m;
			// The index is zero-based, but the text counts from one; the second of three files
			// shows "2 / 3  name".
			measureString0 = (m + 1) + " / " + flist.length + "  " + flist[m].getName();

			process03(flist[m],fileSave);

			if(measureCanceled) break;
		}
	}

	private void process03(File fileStart,File fileSave)
	{
		// When several filter flags are set, Laplacian wins over Sobel and Sobel over Canny; with
		// none set, no image is written.
		if(imageDetectEdgeDialog.isFilterLaplacian()){
			processLaplacian(fileStart,fileSave);
		} else if(imageDetectEdgeDialog.isFilterSobel()){
			processSobel(fileStart,fileSave);
		} else if(imageDetectEdgeDialog.isFilterCanny()){
			processCanny(fileStart,fileSave);
		}

		// ガーベージコレクタを呼ぶ
		System.gc();
	}

	private void processLaplacian(File fileStart,File fileSave)
	{
		BufferedImage image = null;
		try{
			// On a read failure only the stack trace is printed, and the file is skipped without a
			// report line.
			image = ImageIO.read(fileStart);
		} catch(IOException e){
			e.printStackTrace();
			return;
		}

		opencv_core.IplImage iplimage = opencv_core.IplImage.createFrom(image);

		// The destination copies the source's size, depth and channel count, so the Laplacian
		// output keeps the input's layout.
		opencv_core.IplImage dstImage = opencv_core.cvCreateImage(opencv_core.cvGetSize(iplimage)
									,iplimage.depth(),iplimage.nChannels());

		// Unlike Sobel and Canny, the aperture comes straight from the dialog and the parameters
		// are never reported, so reportSetting is left alone.
		int apertureSize = imageDetectEdgeDialog.getApatureSize();
		Chk.wrt("ImageDetectEdgeAction::processLaplacian apertureSize=" + apertureSize);

		opencv_imgproc.cvLaplace(iplimage,dstImage,apertureSize);

		// The output keeps the input name inside the save folder, so choosing the input folder as
		// the save folder replaces the source images.
		File fileQuery = new File(fileSave,fileStart.getName());
		BufferedImage new_image = dstImage.getBufferedImage();
		try{
			ImageIO.write(new_image, "jpg", fileQuery);
			landReport.report(Reportable.REPORT
					,"保存 " + fileQuery.getAbsolutePath());
			appMediator.showReportLastRow();
		} catch(IOException e){
			e.printStackTrace();
		}

		// The native images are released on both write paths, because the catch block does not
		// return.
		iplimage.release();
		dstImage.release();
	}

	private void processSobel(File fileStart,File fileSave)
	{
		BufferedImage image = null;
		try{
			image = ImageIO.read(fileStart);
		} catch(IOException e){
			e.printStackTrace();
			return;
		}

		opencv_core.IplImage iplimage = opencv_core.IplImage.createFrom(image);

		opencv_core.IplImage dstImage = opencv_core.cvCreateImage(opencv_core.cvGetSize(iplimage)
									,iplimage.depth(),iplimage.nChannels());

		// These defaults are used when neither Sobel option is set; that case is only logged. The
		// two options differ only in the aperture, 5 or 7, and both take the first derivative in
		// X.
		int xorder = 1;
		int yorder = 0;
		int apertureSize = 5;

		if(imageDetectEdgeDialog.isSobel_1_0_5()){
			xorder = 1;
			yorder = 0;
			apertureSize = 5;
		} else if(imageDetectEdgeDialog.isSobel_1_0_7()){
			xorder = 1;
			yorder = 0;
			apertureSize = 7;
		} else {
			ErrorLog.println("ImageDetectEdgeAction::processSobel unknown setting");
		}

		// The parameters go to the report for the first Sobel image of a batch; later images skip
		// this block until process02 clears the flag.
		if( ! reportSetting){
			appMediator.reportReport("Sobel");
			appMediator.reportReport("X方向の微分次数 = " + xorder);
			appMediator.reportReport("Y方向の微分次数 = " + yorder);
			appMediator.reportReport("アパチャーサイズ = " + apertureSize);
			reportSetting = true;
		}

		opencv_imgproc.cvSobel(iplimage,dstImage,xorder,yorder,apertureSize);

		File fileQuery = new File(fileSave,fileStart.getName());
		BufferedImage new_image = dstImage.getBufferedImage();
		try{
			ImageIO.write(new_image, "jpg", fileQuery);
			landReport.report(Reportable.REPORT
							,"保存 " + fileQuery.getAbsolutePath());

			appMediator.showReportLastRow();

		} catch(IOException e){
			e.printStackTrace();
		}

		iplimage.release();
		dstImage.release();
	}

	private void processCanny(File fileStart,File fileSave)
	{
		BufferedImage image = null;
		try{
			image = ImageIO.read(fileStart);
		} catch(IOException e){
			e.printStackTrace();
			return;
		}

		// Canny works on a single-channel 8-bit image, so the colour source is first converted
		// into a new gray image of the same size.
		opencv_core.IplImage origImage = opencv_core.IplImage.createFrom(image);

		// グレースケールに変換
		opencv_core.IplImage iplimage = opencv_core.cvCreateImage(opencv_core.cvGetSize(origImage)
									,8
									,1);
		opencv_imgproc.cvCvtColor(origImage,iplimage,opencv_imgproc.CV_BGR2GRAY);

		// エッジ画像
		opencv_core.IplImage dstImage = opencv_core.cvCreateImage(opencv_core.cvGetSize(iplimage)
									,iplimage.depth(),iplimage.nChannels());

		// Both thresholds stay at 40 and 200 for every option, and only the aperture changes (3, 5
		// or 7). If no option matches, the aperture stays at 5 and the case is logged.
		double thresh1 = 40.0;
		double thresh2 = 200.0;
		int apertureSize = 5;
		if(imageDetectEdgeDialog.isCanny_40_200_3()){
			thresh1 = 40.0;
			thresh2 = 200.0;
			apertureSize = 3;
		} else if(imageDetectEdgeDialog.isCanny_40_200_5()){
			thresh1 = 40.0;
			thresh2 = 200.0;
			apertureSize = 5;
		} else if(imageDetectEdgeDialog.isCanny_40_200_7()){
			thresh1 = 40.0;
			thresh2 = 200.0;
			apertureSize = 7;
		} else {
			ErrorLog.println("ImageDetectEdgeAction::processCanny unknown setting");
		}

		Chk.wrt("ImageDetectEdgeAction::processCanny sobel 1 0 5");

		// The same once-per-batch reporting as Sobel; the thresholds print with a decimal part,
		// for example 40.0.
		if( ! reportSetting){
			appMediator.reportReport("Canny");
			appMediator.reportReport("閾値1 = " + thresh1);
			appMediator.reportReport("閾地2 = " + thresh2);
			appMediator.reportReport("アパチャーサイズ = " + apertureSize);
			reportSetting = true;
		}

		opencv_imgproc.cvCanny(iplimage,dstImage,thresh1,thresh2,apertureSize);

		File fileQuery = new File(fileSave,fileStart.getName());
		BufferedImage new_image = dstImage.getBufferedImage();
		try{
			ImageIO.write(new_image, "jpg", fileQuery);
			landReport.report(Reportable.REPORT
							,"保存 " + fileQuery.getAbsolutePath());

			appMediator.showReportLastRow();

		} catch(IOException e){
			e.printStackTrace();
		}

		// All three native images are released: the colour source, the gray copy and the edge
		// result.
		origImage.release();
		iplimage.release();
		dstImage.release();
	}
}
