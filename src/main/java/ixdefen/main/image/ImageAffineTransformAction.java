/*
 * Affine-transforms every .jpg in a chosen folder and writes the results to another folder.
 * processDialog must run first, because it creates the dialog that process01 later reads for the
 * input folder, the output folder and three pairs of points. process01 checks those values and
 * builds a 2D matrix with Geom2d.getMatrix. process02 walks the folder's image files, updating the
 * inherited progress and cancel fields. process03 rebuilds each image pixel by pixel and saves it
 * under its original name.
 */
package ixdefen.main.image;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import ixdefen.file.image.ImageFileUtil;
import ixdefen.file.image.ImageUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;

/**
 画像のアフィン変換
 */
public class ImageAffineTransformAction extends WelraTroAction {
	
	/** 「画像をアフィン変換」 */
	private static final String MENU_NAME = "画像をアフィン変換";
	
	/** 「画像をアフィン変換」ダイアログ */
	private ImageAffineTransformDialog imageAffineTransformDialog;
	
	/** コンストラクタ */
	public ImageAffineTransformAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}
	
	/**
	 ダイアログ表示と値取得
	 @return  処理続行ならtrue、処理中止にするならfalse
	 */
	@Override
	public boolean processDialog() {
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred on the frame only once. Later calls just
		// re-initialize the existing instance, so it keeps its last position.
		if (imageAffineTransformDialog == null) {
			imageAffineTransformDialog = new ImageAffineTransformDialog(MENU_NAME, appMediator);
			imageAffineTransformDialog.initialize();
			imageAffineTransformDialog.pack();
			imageAffineTransformDialog.setLocationToCenter(landFrame);
		} else {
			imageAffineTransformDialog.initialize();
		}
		imageAffineTransformDialog.show();
		// Cancelling the dialog returns false, so the main processing does not run.
		if (!imageAffineTransformDialog.isOK()) {
			return false;
		}
		String openJpg = imageAffineTransformDialog.getOpenJpg();
		if (openJpg == null || openJpg.length() == 0) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return false;
		}
		// Only existence is checked here; a plain file passes as well as a folder.
		File openJpgFile = new File(openJpg);
		if (!openJpgFile.exists()) {
			appMediator.showWarningDialog("入力フォルダ[" + openJpgFile + "]がありません");
			return false;
		}
		
		return true;
	}
	
	/**
	 本処理の処理過程を実行する
	 */
	@Override
	public boolean process00(CheckInfo infoStore0, CheckInfo infoStore1, GeoStateEdit geoStateEdit) {
		// Always reports success, even when process01 stops early with a warning.
		process01();
		return true;
	}
	
	/** 本処理の入り口 */
	private void process01() {
		//-----　入力チェック
		String openJpg = imageAffineTransformDialog.getOpenJpg();
		// The dialog values are checked again before use. Any failure shows a warning and returns
		// before any image is read or written.
		if (openJpg == null || openJpg.length() == 0) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return;
		}
		File openJpgFile = new File(openJpg);
		if (!openJpgFile.exists()) {
			appMediator.showWarningDialog("ファイル[" + openJpg + "]がありません");
			return;
		}
		File saveJpgFile = null; // 出力フォルダ
		String saveJpg = imageAffineTransformDialog.getSaveJpg();
		if ((saveJpg != null) && (saveJpg.length() > 0)) {
			saveJpgFile = new File(saveJpg);
			if (!saveJpgFile.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveJpgFile + "]がありません");
				return;
			}
		}
		// An empty or null output path leaves saveJpgFile null, so an output folder is mandatory.
		if (saveJpgFile == null) {
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return;
		}
		
		// 変換composite行列
		int org1x = imageAffineTransformDialog.getOrg1x();
		int org1y = imageAffineTransformDialog.getOrg1y();
		int org2x = imageAffineTransformDialog.getOrg2x();
		int org2y = imageAffineTransformDialog.getOrg2y();
		int org3x = imageAffineTransformDialog.getOrg3x();
		int org3y = imageAffineTransformDialog.getOrg3y();
		int dst1x = imageAffineTransformDialog.getDst1x();
		int dst1y = imageAffineTransformDialog.getDst1y();
		int dst2x = imageAffineTransformDialog.getDst2x();
		int dst2y = imageAffineTransformDialog.getDst2y();
		int dst3x = imageAffineTransformDialog.getDst3x();
		int dst3y = imageAffineTransformDialog.getDst3y();
		// The destination points are passed first and the original points second. process03 feeds
		// output pixel coordinates into this matrix and reads the input at the result, so in
		// practice it maps output coordinates to input coordinates.
		double[][] composite =
				Geom2d.getMatrix(dst1x, dst1y, dst2x, dst2y, dst3x, dst3y, org1x, org1y, org2x, org2y, org3x, org3y);
		
		// 入力値を報告
		landReport.report(Reportable.REPORT, "入力フォルダ " + openJpgFile.getAbsolutePath());
		landReport.report(Reportable.REPORT, "変換設定 1 x " + org1x + " -> " + dst1x);
		landReport.report(Reportable.REPORT, "変換設定 1 y " + org1y + " -> " + dst1y);
		landReport.report(Reportable.REPORT, "変換設定 2 x " + org2x + " -> " + dst2x);
		landReport.report(Reportable.REPORT, "変換設定 2 y " + org2y + " -> " + dst2y);
		landReport.report(Reportable.REPORT, "変換設定 3 x " + org3x + " -> " + dst3x);
		landReport.report(Reportable.REPORT, "変換設定 3 y " + org3y + " -> " + dst3y);
		landReport.report(Reportable.REPORT, "出力フォルダ " + saveJpgFile.getAbsolutePath());
		
		// 変換デバッグ
		int[] dstPoint = new int[2];
		// Diagnostic only: transforms the fixed point (1080, 1920) and writes the result through
		// Chk.wrt. It has no effect on any saved image.
		Geom2d.transform(composite, 1080.0, 1920.0, dstPoint);
		Chk.wrt("ImageAffineTransformAction::process01 1079,1920 -> " + dstPoint[0] + "," + dstPoint[1]);
		
		// 入力フォルダを検索する
		process02(composite, openJpgFile, saveJpgFile);
		
		appMediator.showReportLastRow();
	}
	
	/**
	 フォルダ内の画像をアフィン変換する
	 @param composite  変換行列
	 @param inputFolder  入力画像フォルダ
	 @param saveFolder  出力画像フォルダ
	 */
	private void process02(double[][] composite, File inputFolder, File saveFolder) {
		// A null result is treated as "no jpg". An empty array would simply run the loop zero
		// times.
		File[] inputImageFiles = ImageFileUtil.listupImageFiles("jpg", inputFolder, landReport);
		if (inputImageFiles == null) {
			landReport.report(Reportable.WARNING, inputFolder.getAbsolutePath() + "に.jpgがありません");
			return;
		}
		// measureCountCurrent is set to the zero-based index before each file. Cancellation is
		// checked only after a file finishes, so the current image is always completed and saved.
		measureCountAll = inputImageFiles.length;
		for (int idx = 0; idx < inputImageFiles.length; idx++) {
			measureCountCurrent = idx;
			measureString0 = inputImageFiles[idx].getName();
			process03(composite, inputImageFiles[idx], saveFolder);
			
			if (measureCanceled == true) {
				break;
			}
		}
	}
	
	/**
	 画像1枚をアフィン変換して出力フォルダに保存する
	 @param composite  変換行列
	 @param inputImageFile  入力画像ファイル
	 @param saveFolder  出力画像フォルダ
	 */
	private void process03(double[][] composite, File inputImageFile, File saveFolder) {
		//-----　画像として本当に正しいか
		BufferedImage inputBufferedImage;
		try {
			// A read error prints a stack trace, and a null result means ImageIO found no reader.
			// Either way the file is skipped without a report line.
			inputBufferedImage = ImageIO.read(inputImageFile); // 入力画像
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		if (inputBufferedImage == null) {
			return;
		}
		int width = inputBufferedImage.getWidth();
		int height = inputBufferedImage.getHeight();
		// The output has the input's size, and TYPE_INT_RGB drops any alpha. Pixels that are never
		// set keep the zero value of a new BufferedImage, which is black.
		int rgbType = BufferedImage.TYPE_INT_RGB; // RGB画像の処理
		BufferedImage outputBufferedImage = new BufferedImage(width, height, rgbType); // 出力画像
		
		int[] dstPoint = new int[2];
		for (int dst1x = 0; dst1x < width; dst1x++) {
			for (int dst1y = 0; dst1y < height; dst1y++) {
				// Inverse mapping: each output pixel fetches its source pixel, so the output has
				// no gaps. For example, if composite shifts x by +10, output (0,0) reads input
				// (10,0), and the last 10 columns fall outside the image and stay black.
				Geom2d.transform(composite, dst1x, dst1y, dstPoint);
				int dst2x = dstPoint[0];
				int dst2y = dstPoint[1];
				if (dst2x < 0 || dst2x >= width || dst2y < 0 || dst2y >= height) {
					// 空白。何もしない
				} else {
					// ピクセルを移動する
					int rgb = inputBufferedImage.getRGB(dst2x, dst2y);
					outputBufferedImage.setRGB(dst1x, dst1y, rgb);
				}
			}
		}
		
		// The output keeps the input's file name. If the output folder is the input folder, the
		// original is overwritten.
		File outputTiffFile = new File(saveFolder, inputImageFile.getName());
		ImageUtil.saveImageFile(outputBufferedImage, outputTiffFile, landReport);
		landReport.report(Reportable.REPORT, "保存 " + outputTiffFile.getAbsolutePath());
		
		// Refreshes the report view after each image, so progress is visible while the loop
		// continues.
		appMediator.showReportLastRow();
	}
	
}
