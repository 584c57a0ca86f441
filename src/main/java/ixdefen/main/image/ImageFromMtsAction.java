/*
 * Opens a video from a file or from camera 0 and writes up to the first 10 frames as numbered JPEG
 * and/or PNG files. processDialog shows ImageFromMtsDialog and rejects a missing input file.
 * process00 then runs process01, which checks the input and output folders again, and process02,
 * which opens a VideoCapture, reports the frame size, and loops reading frames into a Mat. Each
 * frame is turned into a BufferedImage by mat2BI and written with ImageIO.
 */
package ixdefen.main.image;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

import org.opencv.core.Mat;
import org.opencv.highgui.VideoCapture;

/**
 * Reads video from a file or the first camera and writes up to the first 10 frames as JPEG and/or PNG
 * files.
 */
public class ImageFromMtsAction extends WelraTroAction {
	private static final String MENU_NAME = "MTSを画像ファイルに変換";
	private static final int FILE_NAME_PLACE = 6;

	/**
	 * Created on the first processDialog call and reused afterwards. process01 and process02 read
	 * all their settings from it, so process00 depends on processDialog having run first.
	 */
	private ImageFromMtsDialog imageFormMtsDialog;

	public ImageFromMtsAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {
		LandFrame landFrame = appMediator.getLandFrame();

		// Only the first call packs and centers the dialog; later calls just reset its result, so
		// the dialog keeps its previous position.
		if (imageFormMtsDialog == null) {
			imageFormMtsDialog = new ImageFromMtsDialog(MENU_NAME, appMediator);
			imageFormMtsDialog.initialize();
			imageFormMtsDialog.pack();
			imageFormMtsDialog.setLocationToCenter(landFrame);
		} else {
			imageFormMtsDialog.initialize();
		}

		imageFormMtsDialog.show(); // ダイアログを表示

		if (!imageFormMtsDialog.isOK()) {
			return false;
		}

		// Only a file source needs a path, so a camera source skips these checks.
		if (imageFormMtsDialog.isSourceFile()) {
			String openMts = imageFormMtsDialog.getOpenMts();
			if (openMts == null || openMts.length() == 0) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return false;
			} else if (!new File(openMts).exists()) {
				appMediator.showWarningDialog("ファイル[" + openMts + "]がありません");
				return false;
			}
		}

		return true;
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo drmmsInfo, GeoStateEdit geoStateEdit) {
		process01();

		return true;
	}

	/**
	 * Checks the input again because it could have been removed after the dialog closed. For each
	 * output folder it checks only that the path exists, and at least one output folder is
	 * required.
	 */
	private void process01() {
		File fileOpenMts = null;
		if (imageFormMtsDialog.isSourceFile()) {
			String openMts = imageFormMtsDialog.getOpenMts();
			if (openMts == null || openMts.length() == 0) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			fileOpenMts = new File(openMts);
			if (!fileOpenMts.exists()) {
				appMediator.showWarningDialog("ファイル[" + openMts + "]がありません");
				return;
			}
		}

		File fileSaveJpg = null;
		String saveJpg = imageFormMtsDialog.getSaveJpg();
		if (saveJpg != null && saveJpg.length() > 0) {
			fileSaveJpg = new File(saveJpg);
			if (!fileSaveJpg.exists()) {
				appMediator.showWarningDialog("フォルダ[" + fileSaveJpg + "]がありません");
				return;
			}
		}

		File fileSavePng = null;
		String savePng = imageFormMtsDialog.getSavePng();
		if (savePng != null && savePng.length() > 0) {
			fileSavePng = new File(savePng);
			if (!fileSavePng.exists()) {
				appMediator.showWarningDialog("フォルダ[" + fileSavePng + "]がありません");
				return;
			}
		}

		// Both output fields empty means there is nowhere to write frames, so nothing is
		// processed.
		if (fileSaveJpg == null && fileSavePng == null) {
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return;
		}

		process02(fileOpenMts, fileSaveJpg, fileSavePng);

		// Runs only after process02 returns, including the early returns inside process02.
		appMediator.showReportLastRow();
	}

	private void process02(File fileOpenMts, File fileSaveJpg, File fileSavePng) {

		// A third existence check that only logs through Chk; it stops without a user warning.
		if (fileOpenMts != null) {
			Chk.wrt("ImageFromMtsAction::process02 fileOpenMts " + fileOpenMts.getAbsolutePath());
			if (!fileOpenMts.exists()) {
				Chk.wrt("ImageFromMtsAction::process02 not exit " + fileOpenMts.getAbsolutePath());
				return;
			}
		}

		// カメラでの処理もあり得るので、共通的な型とする。
		VideoCapture videoCapture;
		// The camera is tested first, so if the dialog reports both sources the camera at index 0
		// wins.
		if (imageFormMtsDialog.isSourceCamera()) {
			videoCapture = new VideoCapture(0);
			if (!videoCapture.isOpened()) {
				Chk.wrt("ImageFromMtsAction::process02 videoCapture.isOpened()=" + videoCapture.isOpened());
				landReport.report(Reportable.WARNING, "PCに接続されているビデオカメラからデータが取得できません");
				return;
			}
		} else if (imageFormMtsDialog.isSourceFile()) {
			videoCapture = new VideoCapture(fileOpenMts.getAbsolutePath());

			Chk.wrt("ImageFromMtsAction::process02 videoCapture.isOpened()=" + videoCapture.isOpened());

			if (!videoCapture.isOpened()) {
				Chk.wrt("ImageFromMtsAction::process02 videoCapture.isOpened()=" + videoCapture.isOpened());
				landReport.report(Reportable.WARNING,
						fileOpenMts.getAbsolutePath() + "を開くことができません(未サポートあるいは未対応・・・)");
				return;
			}
		} else {
			ErrorLog.println("ImageFromMtsAction::process02 unknown source");
			return;
		}

		Chk.wrt("ImageFromMtsAction::process02 " + videoCapture.toString());
		Chk.wrt("ImageFromMtsAction::process02 videoCapture.isOpened()=" + videoCapture.isOpened());

		// 3:フレームの幅 4:フレームの高さ
		double frameWidthDot = videoCapture.get(3);
		double frameHeightDot = videoCapture.get(4);

		landReport.report(Reportable.REPORT, "映像の幅(dot)=" + frameWidthDot);
		landReport.report(Reportable.REPORT, "映像の高さ(dot)=" + frameHeightDot);

		if (frameWidthDot <= 0 || frameHeightDot <= 0) {
			return;
		}

		// A single Mat is reused, and each read overwrites it with the next frame.
		Mat mat = new Mat();
		Chk.wrt("ImageFromMtsAction::process02 mat " + mat.toString());

		// 先頭から最大10フレームを、指定されたフォルダにJPEG・PNGで保存
		for (int ii = 0; ii < 10; ++ii) {
			if (!videoCapture.read(mat)) {
				break;
			}

			Chk.wrt("ImageFromMtsAction::process02 ii=" + ii + " mat " + mat.toString());

			BufferedImage bufferedImage = mat2BI(mat);
			if (bufferedImage == null) {
				Chk.wrt("ImageFromMtsAction::process02 ii=" + ii + " null bufferedImage");

				break;
			}

			try {
				// The same BufferedImage is written to both formats when both folders are set.
				if (fileSaveJpg != null) {
					File fileSaveJpg_II = new File(fileSaveJpg, ii + ".jpg");
					Chk.wrt("ImageFromMtsAction::process02 ii=" + ii + " fileSaveJpg=" + fileSaveJpg_II.getAbsolutePath());
					ImageIO.write(bufferedImage, "jpg", fileSaveJpg_II);
					landReport.report(Reportable.REPORT, "保存 " + fileSaveJpg_II.getAbsolutePath());
				}
				if (fileSavePng != null) {
					File fileSavePng_II = new File(fileSavePng, ii + ".png");
					ImageIO.write(bufferedImage, "png", fileSavePng_II);
					landReport.report(Reportable.REPORT, "保存 " + fileSavePng_II.getAbsolutePath());
				}
			} catch (IOException e) {
				e.printStackTrace();

				break;
			}

			// Cancel is checked only after a frame's files are written, so the frame in progress
			// is always finished first.
			if (measureCanceled) {
				break;
			}
		}

		videoCapture.release();
	}

	/**
	 * Matを変換してBufferedImageを作成
	 *
	 * @param matrix
	 *            変換する画像(Mat)
	 * @return 変換後の画像(BufferedImage)
	 */
	public BufferedImage mat2BI(Mat matrix) {
		// Mat→byte[]
		int cols = matrix.cols();
		int rows = matrix.rows();
		int elemSize = (int) matrix.elemSize();
		byte[] data = new byte[cols * rows * elemSize];
		matrix.get(0, 0, data); // get all the pixels

		// byte[]→BufferedImage
		int type = 0;
		// One channel maps to a gray image. Any other count is treated as 3 bytes per pixel, and
		// the loop swaps bytes 0 and 2 of each triple, so a pixel {10,20,30} becomes {30,20,10}.
		// This is needed because setDataElements on a TYPE_3BYTE_BGR raster takes samples in R,G,B
		// band order, while OpenCV stores frames as B,G,R.
		switch (matrix.channels()) {
		case 1:
			type = BufferedImage.TYPE_BYTE_GRAY;
			break;
		default:
			type = BufferedImage.TYPE_3BYTE_BGR;
			// bgr to rgb

			int dataLength = data.length;
			byte tmp = 0;
			for (int i = 0; i < dataLength; i += 3) {
				tmp = data[i + 0];
				data[i + 0] = data[i + 2];
				data[i + 2] = tmp;
			}
			break;
		}

		// The raster dimensions must match cols and rows so the length of data fits exactly in
		// setDataElements.
		BufferedImage image2 = new BufferedImage(cols, rows, type);
		image2.getRaster().setDataElements(0, 0, cols, rows, data);

		return image2;
	}
}
