/*
 * Runs an edge-detecting Laplacian filter over every JPEG found under a chosen input path and
 * saves each result as a JPEG. processDialog shows the shared dialog and checks the input path.
 * process00 then reads the dialog's paths again, keeps only output entries that name existing
 * folders, and passes them to process02. process02 loops over the image files, updating the
 * inherited progress fields and stopping on cancel. For each file the 3x3 kernel writes to the
 * first output folder and the 5x5 kernel to the second, both through process04.
 */
package ixdefen.main.image;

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
import ixdefen.util.ColorUtil;
import ixdefen.util.Reportable;

public class ImageProcessLaplacianAction extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "画像処理(ラプラシアン)";
	/**
	 * Zero-sum kernel (centre 8, eight neighbours -1), so a flat area filters to 0 and becomes
	 * mid-gray 127 after the shift in process04.
	 */
	private static final int[][] filter33 = new int[][] {{-1, -1, -1}, {-1, 8, -1}, {-1, -1, -1}};
	/**
	 * Column deltas paired cell by cell with the kernel: cell [j][i] samples pixel (x +
	 * offset33x[j][i], y + offset33y[j][i]), with offset33y giving the row delta.
	 */
	private static final int[][] offset33x = new int[][] {{-1, 0, 1}, {-1, 0, 1}, {-1, 0, 1}};
	private static final int[][] offset33y = new int[][] {{-1, -1, -1}, {0, 0, 0}, {1, 1, 1}};
	/**
	 * These weights also sum to 0: corners -4, the eight -3s -24, the four -4s -16, the four 6s
	 * +24, and the centre +20.
	 */
	private static final int[][] filter55 = new int[][] {
		{-1, -3, -4, -3, -1},
		{-3,  0,  6,  0, -3},
		{-4,  6, 20,  6, -4},
		{-3,  0,  6,  0, -3},
		{-1, -3, -4, -3, -1}
	};
	private static final int[][] offset55x = new int[][] {
		{-2, -1, 0, 1, 2},
		{-2, -1, 0, 1, 2},
		{-2, -1, 0, 1, 2},
		{-2, -1, 0, 1, 2},
		{-2, -1, 0, 1, 2}
	};
	private static final int[][] offset55y = new int[][] {
		{-2, -2, -2, -2, -2},
		{-1, -1, -1, -1, -1},
		{0, 0, 0, 0, 0},
		{1, 1, 1, 1, 1},
		{2, 2, 2, 2, 2}
	};
	/**
	 * Created on first use and then reused; process01 reads its paths, so processDialog must have
	 * run and returned true first.
	 */
	private ImageProcessLaplacianDialog imageProcessLaplacianDialog;
	private boolean reportSetting = false;

	public ImageProcessLaplacianAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {
		LandFrame parent = appMediator.getLandFrame();
		// The dialog is built, packed and centred only once; later calls only reset it with
		// initialize().
		if (imageProcessLaplacianDialog == null) {
			imageProcessLaplacianDialog = new ImageProcessLaplacianDialog(MENU_NAME, appMediator);
			imageProcessLaplacianDialog.initialize();
			imageProcessLaplacianDialog.pack();
			imageProcessLaplacianDialog.setLocationToCenter(parent);
		} else {
			imageProcessLaplacianDialog.initialize();
		}
		imageProcessLaplacianDialog.setVisible(true);
		if (imageProcessLaplacianDialog.isOK() == false) {
			return false;
		}

		String openJpg = imageProcessLaplacianDialog.getOpenJpg();
		File f;
		// A null or empty input path stops the action before any processing starts.
		if (openJpg == null || (openJpg != null && openJpg.length() == 0)) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return false;
		}

		f = new File(openJpg);
		if (f.exists() == false) {
			appMediator.showWarningDialog("入力フォルダ[" + f + "]がありません");
			return false;
		}

		return true;
	}

	@Override
	public boolean process00(CheckInfo checkInfoWork, CheckInfo checkInfoPickup, GeoStateEdit geoStateEdit) {
		process01();
		return true;
	}

	private void process01() {
		String openJpg = imageProcessLaplacianDialog.getOpenJpg();
		File f;
		if (openJpg == null || (openJpg != null && openJpg.length() == 0)) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return;
		}

		f = new File(openJpg);
		if (f.exists() == false) {
			appMediator.showWarningDialog("ファイル[" + openJpg + "]がありません");
			return;
		}

		String saveJpg;
		File[] save = new File[3];
		// Each non-empty output path must already exist and be a directory. Otherwise a warning is
		// logged and the slot stays null, which later skips that filter; an empty path also leaves
		// the slot null.
		for (int i = 0; i < 3; i++) {
			saveJpg = null;
			switch (i) {
				case 0:
					saveJpg = imageProcessLaplacianDialog.getSaveJpg0();
					break;
				case 1:
					saveJpg = imageProcessLaplacianDialog.getSaveJpg1();
					break;
				case 2:
					saveJpg = imageProcessLaplacianDialog.getSaveJpg2();
					break;
				default:
					break;
			}
			if (saveJpg != null && saveJpg.length() > 0) {
				save[i] = new File(saveJpg);
				if (save[i].exists()) {
					if (save[i].isDirectory() == false) {
						landReport.report(Reportable.WARNING, "フォルダ[" + save[i].getAbsolutePath() + "]はフォルダではありません");
						save[i] = null;
					}
				} else {
					landReport.report(Reportable.WARNING, "フォルダ[" + save[i].getAbsolutePath() + "]がありません");
					save[i] = null;
				}
			}
		}

		process02(f, save);
		appMediator.showReportLastRow();
	}

	private void process02(File f, File[] save) {
		// A null result means no .jpg list could be built; an empty array simply runs no
		// iterations.
		File[] imageFile = ImageFileUtil.listupImageFiles("jpg", f, landReport);
		if (imageFile == null) {
			landReport.report(Reportable.WARNING, f.getAbsolutePath()  + "に.jpgがありません");
			return;
		}
		reportSetting = false;
		// These fields drive the inherited progress display; measureCanceled is checked only after
		// a whole file, so cancelling takes effect between files.
		measureCountAll = imageFile.length;
		for (int i = 0; i < imageFile.length; i++) {
			measureCountCurrent = i;
			measureString0 = (i + 1) + " / " + imageFile.length + "  " + imageFile[i].getName();
			process03(imageFile[i], save);
			if (measureCanceled) {
				break;
			}
		}
	}

	private void process03(File f, File[] save) {
		if (save[0] != null) {
			process04(f, 3, offset33x, offset33y, filter33, save[0]);
		}
		if (save[1] != null) {
			process04(f, 5, offset55x, offset55y, filter55, save[1]);
		}
		System.gc();
	}

	@SuppressWarnings("null")
	private void process04(File in, int num, int[][] ox, int[][] oy, int[][]filter, File outDir) {
		BufferedImage inImage;
		try {
			inImage = ImageIO.read(in);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		int xCount = inImage.getWidth();
		int yCount = inImage.getHeight();
		BufferedImage outImage = new BufferedImage(xCount, yCount, BufferedImage.TYPE_INT_RGB);
		// The scratch windows are allocated once per image and overwritten for every pixel.
		int[][] argbSrc = new int[num][];
		int[][] srcR = new int[num][];
		int[][] srcG = new int[num][];
		int[][] srcB = new int[num][];
		for (int i = 0; i < num; i++) {
			argbSrc[i] = new int[num];
			srcR[i] = new int[num];
			srcG[i] = new int[num];
			srcB[i] = new int[num];
		}

		int diffMinR = Integer.MAX_VALUE;
		int diffMaxR = Integer.MIN_VALUE;
		int diffMinG = Integer.MAX_VALUE;
		int diffMaxG = Integer.MIN_VALUE;
		int diffMinB = Integer.MAX_VALUE;
		int diffMaxB = Integer.MIN_VALUE;

		// Pixels within offset of an edge (1 for 3x3, 2 for 5x5) are never visited, so every
		// window stays inside the image; those border pixels keep the new image's initial zero,
		// which is black.
		int offset = num / 2;
		for (int y = offset; y < yCount - offset; y++) {
			for (int x = offset; x < xCount - offset; x++) {
				for (int j = 0; j < num; j++) {
					for (int i = 0; i < num; i++) {
						argbSrc[j][i] = inImage.getRGB(x + ox[j][i], y + oy[j][i]);
						// Splits the packed ARGB value into 8-bit red, green and blue; alpha is
						// dropped.
						srcR[j][i] = (argbSrc[j][i] >> 16) & 0xff;
						srcG[j][i] = (argbSrc[j][i] >>  8) & 0xff;
						srcB[j][i] = (argbSrc[j][i] >>  0) & 0xff;
					}
				}

				int diffR = 0;
				int diffG = 0;
				int diffB = 0;
				int count = 0;
				for (int j = 0; j < num; j++) {
					for (int i = 0; i < num; i++) {
						diffR += srcR[j][i] * filter[j][i];
						diffG += srcG[j][i] * filter[j][i];
						diffB += srcB[j][i] * filter[j][i];
						count++;
					}
				}
				// The weighted sum is divided by the cell count (9 or 25), truncating toward zero.
				// Example on one channel with 3x3: centre 255 and neighbours 0 gives 2040 / 9 =
				// 226, then 226 + 127 = 353, clamped to 255. The inverse gives -226, then -99,
				// clamped to 0.
				diffR /= count;
				diffG /= count;
				diffB /= count;

				diffMinR = (diffR < diffMinR)? diffR: diffMinR;
				diffMaxR = (diffR > diffMaxR)? diffR: diffMaxR;
				diffMinG = (diffG < diffMinG)? diffG: diffMinG;
				diffMaxG = (diffG > diffMaxG)? diffG: diffMaxG;
				diffMinB = (diffB < diffMinB)? diffB: diffMinB;
				diffMaxB = (diffB > diffMaxB)? diffB: diffMaxB;

				// フィルタ結果を127中心にずらし 0-255 に収める
				diffR += 127;
				diffG += 127;
				diffB += 127;

				diffR = (diffR < 0)? 0: diffR;
				diffG = (diffG < 0)? 0: diffG;
				diffB = (diffB < 0)? 0: diffB;
				diffR = (diffR > 255)? 255: diffR;
				diffG = (diffG > 255)? 255: diffG;
				diffB = (diffB > 255)? 255: diffB;

				outImage.setRGB(x, y, ColorUtil.calcRGB(diffR, diffG, diffB));
			}
		}
		// The output keeps the input's file name, so a same-named file already in outDir is
		// overwritten.
		File out = new File(outDir, in.getName());
		try {
			ImageIO.write(outImage, "jpg", out);
			landReport.report(Reportable.REPORT, "保存 " + out.getAbsolutePath());
			// The report view refreshes only on file indices 0, 100, 200, and so on.
			if (measureCountCurrent % 100 == 0) {
				appMediator.showReportLastRow();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
