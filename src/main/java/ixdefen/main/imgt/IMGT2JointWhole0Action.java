/*
 * Joins same-named JPEG frames from two to five vertically stacked cameras into one tall image per
 * frame, leaving out the rows each lower camera shares with the one above. processDialog shows a
 * reused modal dialog and checks that the folders exist. process00 then lists each folder and, for
 * every file of the top camera, reads the matching file from each camera, stacks the images with
 * joinVertical and saves the result. A frame that cannot be built is reported and skipped, and the
 * remaining frames are still processed.
 */
package ixdefen.main.imgt;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import ixdefen.file.image.ImageFileUtil;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.jpg.JPGFileUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;

/**
 * ImageTooli アクション 全体画像作成
 * 上下に並んだカメラの同じ名前の画像を、上下の重複を除いて縦につなぐ。
 */
public class IMGT2JointWhole0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "全体画像作成";

	/**
	 * ダイアログ
	 */
	private IMGT2JointWhole0Dialog imgt2JointWhole0Dialog;

	/**
	 * コンストラクタ
	 *
	 * @param appMediator AppMediator
	 */
	public IMGT2JointWhole0Action(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	/**
	 * ダイアログ
	 *
	 * @return true:OK
	 */
	@Override
	public boolean processDialog() {
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built once and kept, so pack and centring happen only on first use. Later
		// calls only clear the flag, and the fields keep their last values.
		if (imgt2JointWhole0Dialog == null) {
			imgt2JointWhole0Dialog = new IMGT2JointWhole0Dialog(MENU_NAME, appMediator);
			imgt2JointWhole0Dialog.initialize();
			imgt2JointWhole0Dialog.pack();
			imgt2JointWhole0Dialog.setLocationToCenter(landFrame);
		} else {
			imgt2JointWhole0Dialog.initialize();
		}
		imgt2JointWhole0Dialog.setVisible(true);
		if (!imgt2JointWhole0Dialog.isOK()) {
			return false;
		}
		// The folders arrive in camera order with blank fields skipped; the dialog's validation
		// ensures there are at least two and no gaps.
		String[] folders = imgt2JointWhole0Dialog.getOpenJpg();
		for (int i = 0; i < folders.length; i++) {
			if (!new File(folders[i]).exists()) {
				appMediator.showWarningDialog("フォルダ[" + folders[i] + "]がありません");
				return false;
			}
		}
		return true;
	}

	/**
	 * 処理 外側用
	 *
	 * @return true OK
	 */
	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, GeoStateEdit geoStateEdit) {
		// The three arguments are not used.
		process01();
		return true;
	}

	/**
	 * 処理
	 */
	private void process01() {
		String[] folders = imgt2JointWhole0Dialog.getOpenJpg();
		File[][] imageFiles = new File[folders.length][];
		for (int i = 0; i < folders.length; i++) {
			File folder = new File(folders[i]);
			imageFiles[i] = ImageFileUtil.listupImageFiles("jpg", folder, landReport);
			if (imageFiles[i] == null) {
				landReport.report(Reportable.WARNING, folder.getAbsolutePath() + "に.jpgがありません");
				return;
			}
			landReport.report(Reportable.REPORT, folder.getAbsolutePath() + " JPEGファイル数=" + imageFiles[i].length);
		}
		// There is one overlap per adjacent pair, so two folders give one value and five give
		// four. getOverlap(i) matches folders i and i+1 because the dialog allows no gaps.
		int[] overlaps = new int[folders.length - 1];
		for (int i = 0; i < overlaps.length; i++) {
			overlaps[i] = imgt2JointWhole0Dialog.getOverlap(i);
			landReport.report(Reportable.REPORT, "カメラ" + (i + 1) + "とカメラ" + (i + 2) + "の上下の重複(ピクセル数)=" + overlaps[i]);
		}
		File outputFolder = new File(imgt2JointWhole0Dialog.getSaveJpg());
		if (!outputFolder.exists()) {
			appMediator.showWarningDialog("フォルダ[" + outputFolder + "]がありません");
			return;
		}
		appMediator.showReportLastRow();

		// 一番上のカメラの画像ごとに、他のカメラの同じ名前の画像をつなぐ
		measureCountAll = imageFiles[0].length;
		// Only the top camera's listing drives this loop, so files that exist only in lower
		// folders are never used.
		for (int index = 0; index < imageFiles[0].length; index++) {
			measureCountCurrent = index;
			measureString0 = (index + 1) + " / " + imageFiles[0].length + " " + imageFiles[0][index].getName();
			process02(imageFiles, index, overlaps, outputFolder);
			// The cancel flag is checked after each frame, so a cancel takes effect between
			// frames, not partway through one.
			if (measureCanceled) {
				break;
			}
		}
	}

	/**
	 * 1組の画像をつないで保存する
	 */
	private void process02(File[][] imageFiles, int index, int[] overlaps, File outputFolder) {
		File file0 = imageFiles[0][index];
		BufferedImage[] images = new BufferedImage[imageFiles.length];
		for (int i = 0; i < imageFiles.length; i++) {
			File file = (i == 0) ? file0 : JPGFileUtil.selectSameFileName(file0, imageFiles[i]);
			// 全カメラに同じ名前の画像があるときだけ作る
			if (file == null) {
				landReport.report(Reportable.WARNING, file0.getName() + " カメラ" + (i + 1) + "に同じ名前の画像がありません");
				return;
			}
			try {
				// An IOException ends this frame with only a stack trace. A null result, which
				// ImageIO returns when no reader handles the file, is reported instead.
				images[i] = ImageIO.read(file);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			if (images[i] == null) {
				landReport.report(Reportable.WARNING, file.getAbsolutePath() + "がリードできませんでした");
				return;
			}
		}
		// A null result means some overlap was negative or not smaller than the height of the
		// image below it.
		BufferedImage destImage = joinVertical(images, overlaps);
		if (destImage == null) {
			landReport.report(Reportable.WARNING, file0.getName() + " 重複が画像の高さ以上です");
			return;
		}
		File outputFile = new File(outputFolder, file0.getName());
		ImageUtil.saveImageFile(destImage, outputFile, landReport);
		appMediator.showReportLastRow();
	}

	/**
	 * 上から順に縦につなぐ。下の画像は上の画像と重なる上側 overlaps[i-1] 行を除いて続ける。
	 * 幅は一番上の画像の幅（それより狭い画像の右側は黒）。
	 *
	 * @param images 上から順の画像
	 * @param overlaps images[i] と images[i+1] の重複の行数
	 * @return つないだ画像（重複が下の画像の高さ以上のときnull）
	 */
	static BufferedImage joinVertical(BufferedImage[] images, int[] overlaps) {
		// Example: three 1920x1080 images with overlaps 100 and 50 give a height of 1080 + 980 +
		// 1030 = 3090. Rows 100..1079 of image 1 land at rows 1080..2059, and rows 50..1079 of
		// image 2 at rows 2060..3089.
		int width = images[0].getWidth();
		int height = images[0].getHeight();
		for (int i = 1; i < images.length; i++) {
			if (overlaps[i - 1] < 0 || overlaps[i - 1] >= images[i].getHeight()) {
				return null;
			}
			height += images[i].getHeight() - overlaps[i - 1];
		}
		// TYPE_INT_RGB starts black with no alpha. Columns beyond a narrower image therefore stay
		// black, and columns of a wider image past the top image's width are cut off.
		BufferedImage destImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int yDest = 0;
		for (int i = 0; i < images.length; i++) {
			int yFirst = (i == 0) ? 0 : overlaps[i - 1];
			int w = Math.min(width, images[i].getWidth());
			// yDest advances with every copied row and is never reset, so each image starts
			// directly below the rows written for the image above.
			for (int y = yFirst; y < images[i].getHeight(); y++, yDest++) {
				for (int x = 0; x < w; x++) {
					destImage.setRGB(x, yDest, images[i].getRGB(x, y));
				}
			}
		}
		return destImage;
	}
}
