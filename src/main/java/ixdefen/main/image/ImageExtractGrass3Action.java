/*
 * Writes, for each TIF tile in the input folder, a new image that keeps only the pixels whose
 * saturation lies between the dialog's bounds and whose hue Geom1d.isInOnDegree accepts for the
 * hue bounds; all other pixels take the chosen background colour. processDialog checks the input
 * and output folders, extractAll walks the TIF files, extractTarget prepares, saves and copies the
 * world file for each output, and compareTile does the per-pixel test.
 */
package ixdefen.main.image;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import ixdefen.file.image.ImageUtil;
import ixdefen.file.tfw.TFWFileUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.ColorUtil;
import ixdefen.util.Reportable;

/**
 * 色相が合致する場所の画像を抽出する<br>
 * 彩度での絞込にも対応する。<br>
 */
public class ImageExtractGrass3Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/** メニュー表示名 */
	private static final String MENU_NAME = "緑地を抽出";

	/**
	 * Created lazily in processDialog and reused; every later step reads folders and bounds from
	 * it.
	 */
	private ImageExtractGrass3Dialog imageExtractGrass3Dialog;

	/**
	 * コンストラクター
	 * @param in_landMediator
	 */
	public ImageExtractGrass3Action(AppMediator in_landMediator) {
		super(MENU_NAME, in_landMediator);
	}

	/**
	 * Returns true only when the dialog was confirmed, the input folder exists, is a directory and
	 * lists at least one entry, and the output path is set and exists.
	 */
	@Override
	public boolean processDialog() {

		// 進捗選択のインスタンス
		super.measureInitialize();

		// フレームを取得
		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログの作成
		if (imageExtractGrass3Dialog == null) {
			imageExtractGrass3Dialog = new ImageExtractGrass3Dialog(MENU_NAME, appMediator);
			imageExtractGrass3Dialog.initialize();
			imageExtractGrass3Dialog.pack();
			imageExtractGrass3Dialog.setLocationToCenter(landFrame);
		} else {
			imageExtractGrass3Dialog.initialize();
		}

		// ダイアログを表示
		imageExtractGrass3Dialog.setVisible(true);

		if (imageExtractGrass3Dialog.isOK() == false) {
			return false;
		}

		String openTifPath = imageExtractGrass3Dialog.getOpenTif();

		if (openTifPath == null || openTifPath.length() == 0) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return false;
		}

		File openDirectory = new File(openTifPath);
		if (openDirectory.exists() == false) {
			appMediator.showWarningDialog("フォルダ[" + openTifPath + "]がありません");
			return false;
		}
		if (openDirectory.isDirectory() == false) {
			appMediator.showWarningDialog("フォルダ[" + openTifPath + "]はフォルダではありません");
			return false;
		}
		// Any entry passes here; narrowing to TIF files happens in extractAll.
		File[] fileArray = openDirectory.listFiles();
		if (fileArray == null || fileArray.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + openTifPath + "]にTIFファイルがありません");
			return false;
		}

		String saveTifPath = imageExtractGrass3Dialog.getSaveTif();

		if (saveTifPath == null || saveTifPath.length() == 0) {
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return false;
		}

		File saveDirectory = new File(saveTifPath);
		if (saveDirectory.exists() == false) {
			appMediator.showWarningDialog("フォルダ[" + saveTifPath + "]がありません");
			return false;
		}

		return true;

	}

	/**
	 * メイン処理
	 * @param in_checkInfoSource
	 * @param in_checkItem
	 * @param inout_zminmaxChangeWithoutAxis
	 */
	@Override
	public boolean process00(CheckInfo in_checkInfoSource, CheckInfo in_checkItem,
			Rect3d inout_zminmaxChangeWithoutAxis) {

		// 集合抽出の処理
		extractAll(in_checkInfoSource, in_checkItem, inout_zminmaxChangeWithoutAxis);

		return true;
	}

	/**
	 * 集合抽出の処理
	 * @param in_checkInfoSource
	 * @param in_checkInfoCompare
	 * @param inout_zminmaxChangeWithoutAxis
	 */
	private void extractAll(CheckInfo in_checkInfoSource, CheckInfo in_checkInfoCompare,
			Rect3d inout_zminmaxChangeWithoutAxis) {

		// Only the z range is reset; the plane extent is left as it was.
		inout_zminmaxChangeWithoutAxis.minZ = 0;
		inout_zminmaxChangeWithoutAxis.maxZ = 0;

		// 入力対象のTIF
		String openPath = imageExtractGrass3Dialog.getOpenTif();
		File openDirectory = new File(openPath);
		// A null list ends the run without output.
		File[] tifFileArray = TIFFileUtil.listupTifFiles(openDirectory, landReport);
		if (tifFileArray == null) {
			return;
		}

		// 出力のTIF
		String savePath = imageExtractGrass3Dialog.getSaveTif();
		// The output path is used as given, relying on the checks in processDialog.
		File saveDirectory = new File(savePath);

		landReport.report(Reportable.REPORT, "色相の開始角=" + imageExtractGrass3Dialog.getHueMin());
		landReport.report(Reportable.REPORT, "色相の終了角=" + imageExtractGrass3Dialog.getHueMax());
		landReport.report(Reportable.REPORT, "彩度の下限=" + imageExtractGrass3Dialog.getSaturationMin());
		landReport.report(Reportable.REPORT, "彩度の上限=" + imageExtractGrass3Dialog.getSaturationMax());
		landReport.report(Reportable.REPORT, "入力フォルダ " + openDirectory.getAbsolutePath());
		landReport.report(Reportable.REPORT, "出力フォルダ " + saveDirectory.getAbsolutePath());

		// all work
		measureCountAll = tifFileArray.length;
		// Progress counts files here; compareTile then replaces the count with the columns of the
		// current image.
		for (int ii = 0; ii < tifFileArray.length; ++ii) {
			measureCountCurrent = ii;
			measureString0 = (ii + 1) + " / " + tifFileArray.length + " " + tifFileArray[ii].getName();
			extractTarget(tifFileArray[ii], saveDirectory, in_checkInfoSource, in_checkInfoCompare,
					inout_zminmaxChangeWithoutAxis);
		}
	}

	/**
	 * ターゲットのイメージの色を判定する。
	 * @param in_fileTifTar 対象TIFファイル
	 * @param save_directoryTif
	 * @param in_checkInfoTar
	 * @param in_checkInfoRef
	 * @param inout_zminmaxChangeWithoutAxis
	 */
	private void extractTarget(File in_fileTifTar, File save_directoryTif, CheckInfo in_checkInfoTar,
			CheckInfo in_checkInfoRef, Rect3d inout_zminmaxChangeWithoutAxis) {

		// 処理対象のImageをOpenする。
		BufferedImage bufImageTar = ImageUtil.readImageFile(in_fileTifTar, landReport);
		if (bufImageTar == null) {
			return;
		}

		int widthTar = bufImageTar.getWidth();
		int heightTar = bufImageTar.getHeight();

		// 出力画像を背景色で準備する。
		BufferedImage bufImageOutTar = new BufferedImage(widthTar, heightTar, BufferedImage.TYPE_INT_RGB);
		// Background follows the dialog's white or black choice; every pixel compareTile does not
		// copy keeps it.
		int rgbBack = 0;
		if (imageExtractGrass3Dialog.isBackgroundWhite()) {
			rgbBack = Color.WHITE.getRGB();
		} else {
			rgbBack = Color.BLACK.getRGB();
		}
		// Painted pixel by pixel because a new TYPE_INT_RGB image starts black, which matches only
		// the black option.
		for (int yy = 0; yy < heightTar; ++yy) {
			for (int xx = 0; xx < widthTar; ++xx) {
				bufImageOutTar.setRGB(xx, yy, rgbBack);
			}
		}

		// 色相と彩度の範囲で抽出する。
		compareTile(in_fileTifTar, bufImageTar, bufImageOutTar);

		// 出力画像を保存する。
		File saveFile = new File(save_directoryTif, in_fileTifTar.getName());

		// Saved under the input's name, so choosing the input folder as output would replace the
		// source tile; the world file copied next puts the output on the same ground position as
		// its input.
		ImageUtil.saveImageFile(bufImageOutTar, saveFile, landReport);
		landReport.report(Reportable.REPORT, "保存 " + saveFile.getAbsolutePath());

		// 保存先（指定有り）に対応TFWをコピーする。
		TFWFileUtil.copyWorldFile(in_fileTifTar, save_directoryTif, landReport);

		appMediator.showReportLastRow();
	}

	/**
	 * 各点の色を判定して、範囲内の色を出力画像に書き込む。
	 * @param in_fileTifTar 対象TIFファイル
	 * @param bufImageTar 対象画像
	 * @param bufImageOutTar 対象が無い場所が背景色の画像
	 */
	private void compareTile(File in_fileTifTar, BufferedImage bufImageTar, BufferedImage bufImageOutTar) {

		// 色相と彩度の範囲
		double hMin = imageExtractGrass3Dialog.getHueMin();
		// Bounds are read once per image. Example with saturation bounds 0.2 and 0.8: a pixel with
		// s of 0.1 stays background whatever its hue, while one with s of 0.5 is copied if
		// isInOnDegree accepts its hue for hMin and hMax.
		double hMax = imageExtractGrass3Dialog.getHueMax();

		double sMin = imageExtractGrass3Dialog.getSaturationMin();
		double sMax = imageExtractGrass3Dialog.getSaturationMax();

		int widthTar = bufImageTar.getWidth();
		int heightTar = bufImageTar.getHeight();

		measureString1 = in_fileTifTar.getName();
		// Columns are the outer loop, so progress advances once per column.
		measureCountAll = widthTar;
		for (int xx = 0; xx < widthTar; ++xx) {
			measureCountCurrent = xx;
			for (int yy = 0; yy < heightTar; ++yy) {

				int rgb = bufImageTar.getRGB(xx, yy);

				// HSVに変換する。
				double[] hsv = ColorUtil.rgb2hsv(rgb);

				// Pixels that give no HSV values stay background.
				if (hsv == null) {
					continue;
				}

				double h = hsv[0];
				double s = hsv[1];

				// Hsv比較
				if (sMin <= s && s <= sMax) {
					if (Geom1d.isInOnDegree(h, hMin, hMax)) {

						// extractTarget always passes a freshly created image, so this check holds
						// on every current call.
						if (bufImageOutTar != null) {
							bufImageOutTar.setRGB(xx, yy, rgb);
						}
					}
				}
			}
		}
	}

}
