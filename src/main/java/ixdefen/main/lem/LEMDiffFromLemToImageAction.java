/*
 * For each LEM file name found in both a base folder and a reference folder, writes a PNG with one
 * pixel per grid cell, coloured by the elevation difference (reference minus base), together with
 * a world file. processDialog gathers the folders through a dialog created once and reused;
 * process00 hands off to process01, which pairs the files by name and calls process02 for each
 * pair. process02 reads both files with readLem, takes the sheet rectangle and grid spacing from
 * the base file, and has createDiffImage sample the reference grid at every base point, mapping
 * each difference to a colour through getRgbErosionDeposite. Each saved image is registered in the
 * CheckInfo with the sheet border.
 */
package ixdefen.main.lem;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.image.ImageUtil;
import ixdefen.file.lem.LEMFileUtil;
import ixdefen.file.lem.LEMParsable;
import ixdefen.file.lem.LEMParser;
import ixdefen.file.lem.LEMReadUtil;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ColorUtil;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * LEMとLEMの標高差を画像に。<br>
 * 基準と参照のフォルダで同じ名前のLEMについて、基準の各格子点での標高差（参照－基準）を求め、
 * 侵食・堆積の色（LEMを画像で開くときと同じ区分）で1格子1画素の画像(.png)とワールドファイルにする。
 */
public class LEMDiffFromLemToImageAction extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "LEMとLEMの標高差を画像に";

	/** 侵食・堆積の区分の下限(m)。上から順に判定する */
	private static final double[] DIFF_LOWER = {
		25.0, 20.0, 10.0, 3.0, 2.0, 1.0, 0.5, -0.5, -1.0, -2.0, -3.0, -10.0, -100.0, -149.0 };
	/** 侵食・堆積の区分の色 */
	private static final int[] DIFF_RGB = {
		0xff800000, 0xffff0000, 0xffc080ff, 0xffff50ff, 0xffff7f00, 0xffffd760, 0xffffff00,
		0xffffffff, 0xffedffd0, 0xff70ffb7, 0xff50ffff, 0xff0095e0, 0xff0034bf, 0xff000080 };
	/** 区分の上限(m)。これを超える差は範囲外の色 */
	private static final double DIFF_UPPER = 51.0;
	/** 差が無い格子の色 */
	static final int RGB_BACK = ColorUtil.calcRGB(245, 245, 245);
	/** 範囲外の差の色 */
	static final int RGB_OUT = ColorUtil.calcRGB(235, 235, 235);

	private LEMDiffFromLemToImageDialog lemDiffFromLemToImageDialog;

	public LEMDiffFromLemToImageAction(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	@Override
	public boolean processDialog() {
		// AppOpt can only switch hasLicense on here; without a license the user must confirm, and
		// declining returns false before any dialog is shown.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します")) {
				return false;
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only on the first call; later calls reuse it,
		// and initialize runs before every showing.
		if (lemDiffFromLemToImageDialog == null) {
			lemDiffFromLemToImageDialog = new LEMDiffFromLemToImageDialog(MENU_NAME, Util.getClassName(), null, appMediator);
			lemDiffFromLemToImageDialog.initialize();
			lemDiffFromLemToImageDialog.pack();
			lemDiffFromLemToImageDialog.setLocationToCenter(landFrame);
		}
		else {
			lemDiffFromLemToImageDialog.initialize();
		}
		lemDiffFromLemToImageDialog.setVisible(true);
		return lemDiffFromLemToImageDialog.isOK();
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo1, Rect3d rect3d) {
		// checkInfo1 and rect3d are ignored, and true is returned even when no image was written.
		process01(checkInfo);
		return true;
	}

	/**
	 * 同じ名前のLEM毎に画像を作る
	 */
	private void process01(CheckInfo checkInfo) {
		File folderSave = new File(lemDiffFromLemToImageDialog.getSavePng());
		// The output folder is checked first, so nothing is read when it is missing.
		if (!folderSave.isDirectory()) {
			landReport.report(Reportable.WARNING, "出力フォルダ" + folderSave.getAbsolutePath() + "がありません");
			return;
		}
		File[] filesBas = LEMFileUtil.listupLemFiles(new File(lemDiffFromLemToImageDialog.getOpenLemBas()), landReport);
		File[] filesRef = LEMFileUtil.listupLemFiles(new File(lemDiffFromLemToImageDialog.getOpenLemRef()), landReport);
		if (filesBas == null || filesRef == null) {
			return;
		}
		int count = 0;
		measureCountAll = filesBas.length;
		// Cancellation is checked only between base files, so a pair already in progress always
		// finishes.
		for (int i = 0; i < filesBas.length && !measureCanceled; i++) {
			measureCountCurrent = i;
			measureString0 = (i + 1) + " / " + filesBas.length + " " + filesBas[i].getName();
			for (int j = 0; j < filesRef.length; j++) {
				// Names must match exactly, including case; only the first reference match is
				// used, and base files with no match are skipped without a message.
				if (filesBas[i].getName().compareTo(filesRef[j].getName()) == 0) {
					if (process02(filesBas[i], filesRef[j], folderSave, checkInfo)) {
						count++;
					}
					break;
				}
			}
		}
		landReport.report(Reportable.REPORT, "画像にしたLEMの数=" + count);
		appMediator.showReportLastRow();
	}

	/**
	 * 1組のLEMの標高差の画像を保存する
	 */
	private boolean process02(File fileBas, File fileRef, File folderSave, CheckInfo checkInfo) {
		Point3d[] pointsBas = readLem(fileBas);
		Point3d[] pointsRef = readLem(fileRef);
		if (pointsBas.length == 0 || pointsRef.length == 0) {
			// When both files are empty, the warning names the base file.
			landReport.report(Reportable.WARNING, (pointsBas.length == 0 ? fileBas : fileRef).getAbsolutePath() + "に有効な点がありません");
			return false;
		}
		Rect2d sheetRect = LEMFileUtil.getSheetRect(fileBas, landReport);
		if (sheetRect == null) {
			return false;
		}
		// The image size and the reference grid both use the base file's spacing, so the output
		// resolution follows the base LEM.
		double gridSize = LEMFileUtil.getGridSize(fileBas);
		double[] stats = new double[3];
		BufferedImage image = createDiffImage(pointsBas, pointsRef, sheetRect, gridSize, hasLicense, stats);
		if (image == null) {
			landReport.report(Reportable.WARNING, fileRef.getAbsolutePath() + "のデータ構造が作成できません");
			return false;
		}
		landReport.report(Reportable.REPORT, fileBas.getName() + " 標高差が取得できた点数=" + (int) stats[0]
				+ " 最小値=" + Fmt.fmt(stats[1], 1) + " 最大値=" + Fmt.fmt(stats[2], 1));
		// When no base point found a reference elevation, nothing is saved; the minimum and
		// maximum reported above then keep their infinite starting values.
		if (stats[0] == 0) {
			return false;
		}
		File filePng = new File(folderSave, StringUtil.getBodyName(fileBas.getName()) + ".png");
		ImageUtil.saveImageFile(image, filePng, landReport);
		TFWDataUtil.writeWorldFile(filePng, sheetRect, image.getWidth(), image.getHeight(), landReport);

		Polyline3d border = sheetRect.createPolyline3d();
		consecutiveChecked++;
		checkInfo.addInfo(consecutiveChecked, filePng.getName(), border, border.getFirstPoint(), border);
		return true;
	}

	/** LEMの有効な標高の点 */
	private Point3d[] readLem(File file) {
		final ArrayList<Point3d> list = new ArrayList<Point3d>(250000);
		new LEMParser().readLemFile(file, null, new LEMParsable() {
			public void processPoint(double x, double y, String stringAlt) {
				double altitude = LEMReadUtil.getElevationFromString(stringAlt);
				// Keeps only elevations strictly inside the open interval; for example, exactly
				// 4000.0 is dropped.
				if (-111.0 < altitude && altitude < 4000.0) {
					list.add(new Point3d(x, y, altitude));
				}
			}
		}, null);
		return list.toArray(new Point3d[list.size()]);
	}

	/**
	 * 基準の点の位置での標高差（参照－基準）を、1格子1画素（北が上）の画像にする。
	 * ライセンスが無ければ、10行毎に3行の透かし線を入れる（TINから画像と同じ）。
	 * @param stats 出力 [0]差を求めた点数 [1]最小値 [2]最大値
	 * @return 画像。参照の格子が作れなければnull
	 */
	static BufferedImage createDiffImage(Point3d[] pointsBas, Point3d[] pointsRef, Rect2d sheetRect,
			double gridSize, boolean hasLicense, double[] stats) {
		RectGridXY gridRef = RectGridXY.createRectGridXY(pointsRef, gridSize);
		if (gridRef == null) {
			return null;
		}
		// Example: a sheet 400 m wide with spacing 0.5 gives 800 columns; rounding absorbs a
		// quotient such as 799.9999.
		int width = (int) Math.round((sheetRect.maxX - sheetRect.minX) / gridSize);
		int height = (int) Math.round((sheetRect.maxY - sheetRect.minY) / gridSize);
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		// A new BufferedImage starts with every pixel at zero, so the fill is what gives cells
		// without a difference RGB_BACK.
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				image.setRGB(col, row, RGB_BACK);
			}
		}
		stats[0] = 0;
		stats[1] = Double.POSITIVE_INFINITY;
		stats[2] = Double.NEGATIVE_INFINITY;
		Point3d point = new Point3d();
		for (int k = 0; k < pointsBas.length; k++) {
			// Example: with minX 1000, maxY 2000 and spacing 1, the point (1002.5, 1997.2) gives
			// column 2 and row 2, because rows count down from the north edge; a point exactly on
			// maxX gets column == width and is skipped.
			int col = (int) Math.floor((pointsBas[k].x - sheetRect.minX) / gridSize);
			int row = (int) Math.floor((sheetRect.maxY - pointsBas[k].y) / gridSize);
			if (col < 0 || col >= width || row < 0 || row >= height) {
				continue;
			}
			// A single Point3d is reused, with z reset each time; when getAltitude succeeds, the
			// reference elevation is read back from point.z.
			point.set(pointsBas[k].x, pointsBas[k].y, 0.0);
			if (!gridRef.getAltitude(point, false, null)) {
				continue;
			}
			double diff = point.z - pointsBas[k].z;
			// When several base points fall in one cell, the last one sets the colour, but each is
			// counted in stats.
			image.setRGB(col, row, getRgbErosionDeposite(diff));
			stats[0]++;
			stats[1] = Math.min(stats[1], diff);
			stats[2] = Math.max(stats[2], diff);
		}
		if (!hasLicense) {
			for (int row = 0; row < height; row++) {
				// Rows whose index modulo 10 is 5, 6 or 7 (5–7, 15–17, …) are repainted with the
				// background after colouring; stats are unaffected.
				if (row % 10 >= 5 && row % 10 <= 7) {
					for (int col = 0; col < width; col++) {
						image.setRGB(col, row, RGB_BACK);
					}
				}
			}
		}
		return image;
	}

	/** 標高差の侵食・堆積の色 */
	static int getRgbErosionDeposite(double diff) {
		// DIFF_LOWER is descending and parallel to DIFF_RGB, and the first lower bound that diff
		// reaches wins. For example, 0.3 falls to index 7 (bound -0.5) and 30 to index 0; 60
		// exceeds DIFF_UPPER, while -200 and NaN pass no bound, so all three give RGB_OUT.
		if (diff > DIFF_UPPER) {
			return RGB_OUT;
		}
		for (int i = 0; i < DIFF_LOWER.length; i++) {
			if (diff >= DIFF_LOWER[i]) {
				return DIFF_RGB[i];
			}
		}
		return RGB_OUT;
	}
}
