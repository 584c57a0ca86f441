/*
 * Computes terrain features for every cell of each elevation GeoTIFF in a chosen folder, then
 * writes per-feature PNG and CSV files, an all-data CSV and shapefile, D-Infinity flow lines and
 * catchment polygons. process01 merges all TIFFs into one RectGridXY, so neighbourhood samples
 * near a sheet edge can come from the adjacent sheet, and then calls processSheet for each file.
 * processSheet fills a padded value array through computeCell and the calc helpers, derives the
 * relative ridge-valley value in a second pass, and passes the array to saveFeature and the shared
 * Outputs object. Outputs must be opened once before the sheet loop and closed once after it,
 * because its CSV stream, shape data and catchment counter accumulate across all sheets.
 */
package ixdefen.main.tif;

import java.awt.geom.Area;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.image.ImageTrial;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.file.tif.TIFUtil;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.WelraTroAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ColorUtil;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import jp.co.welratro.algorithm.Eigenvalue;
import jp.co.welratro.algorithm.PlaneEquation;

import org.jogamp.vecmath.Point3d;

/**
 * TIFF(標高)から地形の特徴量を求める。<br>
 * 入力フォルダのTIFF(標高)を1つの格子にまとめ、TIFFごとに格子点(セルの中心)の斜面勾配・斜面方位・偏差・
 * ラプラシアン・地上開度・地下開度・平均曲率・尾根谷度・尾根谷度の相対変化値、D-Infinityの斜面勾配・斜面方位、
 * 3x3(ソーベル)の斜面勾配・斜面方位、メキシカンハット、固有値比を求め、指定されたフォルダにpngとcsvを保存する。
 * D-Infinityの流下方向の線と集水域のポリゴン、全データのcsvとシェープファイルも保存できる。
 */
public class TIFFElevToFeature0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "TIFF(標高)から地形の特徴";

	/** 特徴量の番号 (ダイアログの出力の番号) */
	static final int SLOPE = 2;
	/**
	 * Each constant is both the dialog's output number and the slot in the per-cell value array.
	 * Slot 0 holds elevation, and unused slots stay NaN.
	 */
	static final int DIRECTION = 3;
	static final int DEVIATION = 4;
	static final int LAPLACIAN = 5;
	static final int OPENNESS_POSITIVE = 6;
	static final int OPENNESS_NEGATIVE = 7;
	static final int CURVATURE = 8;
	static final int RIDGE_VALLEY = 9;
	static final int RIDGE_VALLEY_RELATIVE = 10;
	static final int SLOPE_D = 12;
	static final int DIRECTION_D = 13;
	static final int SLOPE_2 = 22;
	static final int DIRECTION_2 = 23;
	static final int MEXICAN_HAT = 24;
	static final int EIGEN_RATIO = 25;
	/** 特徴量の配列の大きさ ([0]は標高) */
	static final int VALUE_SIZE = 26;

	/** 出力する特徴量の番号と名前 (csvの見出し・シェープの属性名) */
	private static final int[] FEATURES = {SLOPE, DIRECTION, DEVIATION, LAPLACIAN, OPENNESS_POSITIVE,
		OPENNESS_NEGATIVE, CURVATURE, RIDGE_VALLEY, RIDGE_VALLEY_RELATIVE, SLOPE_D, DIRECTION_D, SLOPE_2,
		DIRECTION_2, MEXICAN_HAT, EIGEN_RATIO};
	/**
	 * CSV_NAMES, FIELD_NAMES and DECIMALS are parallel to FEATURES and indexed by the same k, so
	 * all four arrays must keep the same length and order. FIELD_NAMES become shapefile attribute
	 * names and all-data CSV headers, so they must also match what Outputs.open registers.
	 */
	private static final String[] CSV_NAMES = {"斜面勾配(度)", "斜面方位(度)", "偏差", "ラプラシアン", "地上開度(度)",
		"地下開度(度)", "平均曲率", "尾根谷度", "尾根谷度の相対変化値", "斜面勾配(度)", "斜面方位(度)", "斜面勾配(度)",
		"斜面方位(度)", "メキシカンハット", "固有値比"};
	private static final String[] FIELD_NAMES = {"0斜面勾配", "0斜面方位", "0偏差", "0ラプラシ", "0地上開度",
		"0地下開度", "0平均曲率", "0尾根谷度", "0相対変化", "D斜面勾配", "D斜面方位", "2斜面勾配", "2斜面方位",
		"2メキシカ", "2固有値比"};
	private static final int[] DECIMALS = {1, 1, 3, 3, 1, 1, 5, 1, 1, 1, 1, 1, 1, 3, 3};

	/** ラプラシアンの画像の範囲 */
	private static final double LAPLACIAN_MIN = -0.2;
	/**
	 * getRGB maps this range linearly and inverted: -0.2 becomes gray 255, 0.2 becomes gray 0, and
	 * values outside the range clamp.
	 */
	private static final double LAPLACIAN_MAX = 0.2;
	/** メキシカンハットの窓の半分(格子数) */
	private static final int MEXICAN_HAT_HALF = 5;

	/**
	 * Shared by Outputs.open, which declares this attribute, and addFlowAreas, which fills it, so
	 * both must use the same name.
	 */
	private static final String FIELD_NAME_FLOW_REGION = "D集水域";

	/**
	 * Created lazily on the first processDialog call and reused afterwards. process01 and
	 * processSheet read the user's choices from it, so it must exist before process00 runs.
	 */
	private TIFFElevToFeature0Dialog tiffElevToFeature0Dialog;

	/**
	 * コンストラクタ
	 * @param hasLicense ライセンス
	 * @param appMediator AppMediator
	 */
	public TIFFElevToFeature0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	/**
	 * Shows the modal dialog, re-initialising it on every call so it starts from fresh settings.
	 * It returns whether the user confirmed. The license flag is refreshed first, and it later
	 * decides whether output values are replaced by "###".
	 */
	@Override
	public boolean processDialog() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		if (!hasLicense) {
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します");
		}
		super.measureInitialize();
		LandFrame landFrame = appMediator.getLandFrame();
		if (tiffElevToFeature0Dialog == null) {
			tiffElevToFeature0Dialog = new TIFFElevToFeature0Dialog(MENU_NAME, appMediator);
			tiffElevToFeature0Dialog.initialize();
			tiffElevToFeature0Dialog.pack();
			tiffElevToFeature0Dialog.setLocationToCenter(landFrame);
		} else {
			tiffElevToFeature0Dialog.initialize();
		}
		tiffElevToFeature0Dialog.setVisible(true);
		return tiffElevToFeature0Dialog.isOK();
	}

	/**
	 * Always reports success. Warnings about missing folders or files go to landReport instead of
	 * the return value.
	 */
	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect3d) {
		process01(checkInfo0, checkInfo1, rect3d);
		return true;
	}

	/**
	 * TIFF(標高)を読み、TIFFごとに特徴量を保存する
	 */
	private void process01(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect3d) {
		// Validates the input, builds one combined grid from all TIFFs, then processes each sheet
		// in sorted file-name order. Each successfully read sheet is also recorded in checkInfo1
		// and rect3d as its bounding box at z = 0.
		TIFFElevToFeature0Dialog dialog = tiffElevToFeature0Dialog;
		File folder = new File(dialog.getOpenTif());
		if (!folder.isDirectory()) {
			landReport.report(Reportable.WARNING, "TIFF(標高)のフォルダ[" + folder.getAbsolutePath() + "]がありません");
			return;
		}
		File[] tifFiles = TIFFileUtil.listupTifFiles(folder, landReport);
		if (tifFiles == null) {
			return;
		}
		Arrays.sort(tifFiles);
		RectGridXY grid = TIFElevReadUtil.createRectGridXy(tifFiles, checkInfo0, landReport, false);
		// At least two grid columns are needed because the pitch is taken from the first two X
		// coordinates. The pitch is assumed to be the same in Y.
		if (grid == null || grid.getNumberX() < 2 || grid.getNumberY() < 2) {
			landReport.report(Reportable.WARNING, "TIFF(標高)の格子が作成できません");
			return;
		}
		double pitch = grid.getCoordX(1) - grid.getCoordX(0);
		// The small epsilon protects the truncation against rounding. For example, a half size of
		// 50 m with a 5 m pitch gives 10 samples per direction instead of possibly 9.
		int offset = (int) (dialog.getHalfSize() / pitch + 0.00001);
		landReport.report(Reportable.REPORT, "格子の間隔=" + pitch + "m 8方向のサンプリング点数(中心は含まない)=" + offset);
		// Computed once and shared by all sheets, so features that no output asks for are never
		// calculated.
		boolean[] use = getUsedFeatures(dialog);
		Outputs outputs = new Outputs(dialog, landReport);
		// Outputs.open fails only when the all-data CSV cannot be created. In that case nothing is
		// processed.
		if (!outputs.open()) {
			return;
		}
		measureCountAll = tifFiles.length;
		// Cancellation is checked once per sheet here and once per column inside processSheet.
		// Outputs are still closed, so partial results are written.
		for (int i = 0; i < tifFiles.length && !measureCanceled; i++) {
			measureCountCurrent = i;
			measureString0 = (i + 1) + " / " + tifFiles.length + " " + tifFiles[i].getName();
			Rect2d rect2d = TIFUtil.getWorldRectangle(tifFiles[i]);
			if (rect2d == null) {
				landReport.report(Reportable.WARNING, tifFiles[i].getName() + "の範囲がわかりません");
				continue;
			}
			processSheet(StringUtil.getBodyName(tifFiles[i].getName()), rect2d, grid, pitch, offset, use, outputs);
			consecutiveConfirm++;
			Polyline3d box = rect2d.createPolyline3d();
			checkInfo1.addInfo(consecutiveConfirm, tifFiles[i].getName(), box, rect2d.createPoint3d(), box);
			rect3d.expand(rect2d.minX, rect2d.minY, 0.0);
			rect3d.expand(rect2d.maxX, rect2d.maxY, 0.0);
			appMediator.showReportLastRow();
		}
		outputs.close(!hasLicense);
	}

	/**
	 * 求める特徴量 (画像・csv・全データのいずれかで使うもの)
	 */
	private static boolean[] getUsedFeatures(TIFFElevToFeature0Dialog dialog) {
		// A feature is computed when it goes to the all-data outputs or has its own PNG/CSV
		// folder. Slots not listed in FEATURES stay false.
		boolean[] use = new boolean[VALUE_SIZE];
		for (int k = 0; k < FEATURES.length; k++) {
			use[FEATURES[k]] = isSaveField(dialog, FEATURES[k]) || getFolder(dialog, FEATURES[k]) != null;
		}
		// 流下方向と集水域は D-Infinity を使う
		if (notEmpty(dialog.getSaveShp14()) || notEmpty(dialog.getSaveShp15())) {
			use[SLOPE_D] = true;
			use[DIRECTION_D] = true;
		}
		return use;
	}

	/**
	 * Treats null and "" the same, so blank dialog fields mean "do not save".
	 */
	private static boolean notEmpty(String string) {
		return string != null && string.length() > 0;
	}

	/** 特徴量のpngとcsvの保存フォルダ (指定がない場合null) */
	private static File getFolder(TIFFElevToFeature0Dialog dialog, int feature) {
		// Maps a feature number to its dialog folder field. Any number not in FEATURES falls to
		// null, meaning no per-feature file.
		String name;
		switch (feature) {
		case SLOPE: name = dialog.getFolderSave02(); break;
		case DIRECTION: name = dialog.getFolderSave03(); break;
		case DEVIATION: name = dialog.getFolderSave04(); break;
		case LAPLACIAN: name = dialog.getFolderSave05(); break;
		case OPENNESS_POSITIVE: name = dialog.getFolderSave06(); break;
		case OPENNESS_NEGATIVE: name = dialog.getFolderSave07(); break;
		case CURVATURE: name = dialog.getFolderSave08(); break;
		case RIDGE_VALLEY: name = dialog.getFolderSave09(); break;
		case RIDGE_VALLEY_RELATIVE: name = dialog.getFolderSave10(); break;
		case SLOPE_D: name = dialog.getFolderSave12(); break;
		case DIRECTION_D: name = dialog.getFolderSave13(); break;
		case SLOPE_2: name = dialog.getFolderSave22(); break;
		case DIRECTION_2: name = dialog.getFolderSave23(); break;
		case MEXICAN_HAT: name = dialog.getFolderSave24(); break;
		case EIGEN_RATIO: name = dialog.getFolderSave25(); break;
		default: name = null; break;
		}
		return notEmpty(name) ? new File(name) : null;
	}

	/** 全データのcsvとシェープファイルに出力するか */
	private static boolean isSaveField(TIFFElevToFeature0Dialog dialog, int feature) {
		// Maps a feature number to its dialog checkbox for the all-data CSV and shapefile. Unknown
		// numbers give false.
		switch (feature) {
		case SLOPE: return dialog.isSaveField02();
		case DIRECTION: return dialog.isSaveField03();
		case DEVIATION: return dialog.isSaveField04();
		case LAPLACIAN: return dialog.isSaveField05();
		case OPENNESS_POSITIVE: return dialog.isSaveField06();
		case OPENNESS_NEGATIVE: return dialog.isSaveField07();
		case CURVATURE: return dialog.isSaveField08();
		case RIDGE_VALLEY: return dialog.isSaveField09();
		case RIDGE_VALLEY_RELATIVE: return dialog.isSaveField10();
		case SLOPE_D: return dialog.isSaveField12();
		case DIRECTION_D: return dialog.isSaveField13();
		case SLOPE_2: return dialog.isSaveField22();
		case DIRECTION_2: return dialog.isSaveField23();
		case MEXICAN_HAT: return dialog.isSaveField24();
		case EIGEN_RATIO: return dialog.isSaveField25();
		default: return false;
		}
	}

	/**
	 * 1つのTIFFの範囲のセルの中心で特徴量を求めて保存する
	 */
	private void processSheet(String sheetName, Rect2d rect2d, RectGridXY grid, double pitch, int offset,
			boolean[] use, Outputs outputs) {
		// Processes one sheet in three passes: compute cells, add the relative ridge-valley value,
		// then write outputs. Cells whose centre has no elevation stay null in values and are
		// skipped by every later step.
		TIFFElevToFeature0Dialog dialog = tiffElevToFeature0Dialog;
		// Cell counts are truncated after a small epsilon. For example, a 1000 m wide sheet with a
		// 5 m pitch gives 200 columns even if the bounds are off by a rounding error.
		int width = (int) ((rect2d.maxX - rect2d.minX + 0.00001) / pitch);
		int height = (int) ((rect2d.maxY - rect2d.minY + 0.00001) / pitch);
		if (width <= 0 || height <= 0) {
			return;
		}
		landReport.report(Reportable.REPORT, "----- " + sheetName + " " + width + "x" + height + " -----");
		// 尾根谷度の相対変化値のため、周りに1セル広げて求める
		double[][][] values = new double[width + 2][height + 2][];
		measureString1 = "特徴量";
		// Loops from -1 to width/height inclusive, so the one-cell ring outside the sheet is
		// visited. Array index c + 1 and r + 1 shifts this ring to 0 and width + 1.
		for (int c = -1; c <= width && !measureCanceled; c++) {
			for (int r = -1; r <= height; r++) {
				boolean inside = (c >= 0 && c < width && r >= 0 && r < height);
				// Ring cells compute only the ridge-valley value, and only when the relative value
				// is requested. Otherwise ridgeValleyOnly returns null and they are skipped.
				boolean[] useCell = inside ? use : ridgeValleyOnly(use);
				if (useCell == null) {
					continue;
				}
				double[] v = new double[VALUE_SIZE];
				if (computeCell(grid, cellX(rect2d, pitch, c), cellY(rect2d, pitch, r), pitch, offset, useCell, v)) {
					values[c + 1][r + 1] = v;
				}
			}
		}
		// Needs a separate pass because every neighbour's ridge-valley value, including ring
		// cells, must exist before any centre can be compared with them.
		if (use[RIDGE_VALLEY_RELATIVE]) {
			for (int c = 0; c < width; c++) {
				for (int r = 0; r < height; r++) {
					double[] v = values[c + 1][r + 1];
					if (v != null) {
						v[RIDGE_VALLEY_RELATIVE] = getRelative(values, c + 1, r + 1, RIDGE_VALLEY);
					}
				}
			}
		}
		// 特徴量ごとのpngとcsv
		for (int k = 0; k < FEATURES.length; k++) {
			File folder = getFolder(dialog, FEATURES[k]);
			if (folder != null) {
				saveFeature(folder, sheetName, FEATURES[k], CSV_NAMES[k], DECIMALS[k], values, rect2d, pitch, width,
						height);
			}
		}
		// 全データ・流下方向
		int digits = (Math.max(width, height) >= 10000) ? 5 : 4;
		int count = 0;
		for (int r = 0; r < height; r++) {
			for (int c = 0; c < width; c++) {
				double[] v = values[c + 1][r + 1];
				if (v == null) {
					continue;
				}
				double x = cellX(rect2d, pitch, c);
				double y = cellY(rect2d, pitch, r);
				String id = sheetName + "_" + Fmt.fmtZero(r + 1, digits) + "_" + Fmt.fmtZero(c + 1, digits);
				// count increases only for cells that have a value. It drives the hiding pattern
				// in addAll and the total reported for the sheet.
				outputs.addAll(id, x, y, pitch, v, count++, hasLicense);
				outputs.addFlowLine(x, y, pitch, v);
			}
		}
		// Catchments are computed per sheet, so flow never crosses a sheet boundary.
		if (outputs.shpDataFlowArea != null) {
			outputs.addFlowAreas(values, rect2d, pitch, width, height);
		}
		landReport.report(Reportable.REPORT, sheetName + " 特徴量を求めた点の数=" + count);
	}

	/** 尾根谷度の相対変化値だけのために周りのセルで求める特徴量 (必要がない場合null) */
	private static boolean[] ridgeValleyOnly(boolean[] use) {
		// Returns a fresh array with only RIDGE_VALLEY set, because calcOpenness fills that slot
		// from the same openness samples.
		if (!use[RIDGE_VALLEY_RELATIVE]) {
			return null;
		}
		boolean[] useRidge = new boolean[VALUE_SIZE];
		useRidge[RIDGE_VALLEY] = true;
		return useRidge;
	}

	/** セルの中心 (左から c 番目) */
	static double cellX(Rect2d rect2d, double pitch, int c) {
		// Cell c is centred half a pitch inside its left edge. For example, minX = 1000 with pitch
		// 5 gives 1002.5 for c = 0.
		return rect2d.minX + pitch * c + pitch / 2.0;
	}

	/** セルの中心 (上から r 番目) */
	static double cellY(Rect2d rect2d, double pitch, int r) {
		// Rows count downward from the top edge maxY, so row 0 is the northernmost row.
		return rect2d.maxY - pitch * r - pitch / 2.0;
	}

	/**
	 * 中心の値と周りの8セルの平均の差 (周りに値がない場合NaN)
	 */
	static double getRelative(double[][][] values, int i, int j, int feature) {
		// Averages only the neighbours that exist and are not NaN. For example, a centre of 10
		// with neighbours 4 and 6 gives 10 − 5 = 5. The caller passes indices inside the padded
		// array, so i ± 1 and j ± 1 stay in bounds.
		double sum = 0.0;
		int n = 0;
		for (int di = -1; di <= 1; di++) {
			for (int dj = -1; dj <= 1; dj++) {
				if (di == 0 && dj == 0) {
					continue;
				}
				double[] v = values[i + di][j + dj];
				if (v != null && !Double.isNaN(v[feature])) {
					sum += v[feature];
					n++;
				}
			}
		}
		double center = values[i][j][feature];
		return (n == 0 || Double.isNaN(center)) ? Double.NaN : center - sum / n;
	}

	//////////////////////////////////////////////////////////////////////
	// 特徴量

	/**
	 * 1点の特徴量を求める。求められない特徴量はNaN
	 * @param grid 標高の格子
	 * @param x 点
	 * @param y 点
	 * @param pitch 格子の間隔
	 * @param offset 開度を調べる8方向のサンプリング点数
	 * @param use 求める特徴量
	 * @param v 結果 ([0]は標高、[特徴量の番号])
	 * @return 点の標高がない場合false
	 */
	static boolean computeCell(RectGridXY grid, double x, double y, double pitch, int offset, boolean[] use,
			double[] v) {
		// Starts with every slot as NaN, so any feature that is not requested or cannot be
		// computed is reported as missing, not as 0.
		Arrays.fill(v, Double.NaN);
		Point3d work = new Point3d(x, y, 0.0);
		if (!grid.getAltitude(work, false, null)) {
			return false;
		}
		v[0] = work.z;
		// 3x3 : 0 北西, 1 北, 2 北東, 3 西, 4 中心, 5 東, 6 南西, 7 南, 8 南東
		double[] z9 = new double[9];
		boolean has3x3 = true;
		for (int k = 0; k < 9; k++) {
			// k % 3 − 1 steps west to east. The y term subtracts (k / 3 − 1) · pitch, so row 0
			// lies north of the centre, matching the layout above.
			z9[k] = getZ(grid, x + pitch * ((k % 3) - 1), y - pitch * ((k / 3) - 1), work);
			has3x3 &= !Double.isNaN(z9[k]);
		}
		if (use[SLOPE] || use[DIRECTION] || use[DEVIATION]) {
			// The plane features sample their own four points and do not need the full 3x3 block.
			calcPlaneFeatures(grid, x, y, pitch, v, work);
		}
		// Curvature, Laplacian, D-Infinity and Sobel all use all nine values. A missing neighbour
		// leaves all of them NaN.
		if (has3x3) {
			if (use[CURVATURE]) {
				v[CURVATURE] = calcCurvature(z9, pitch);
			}
			if (use[LAPLACIAN]) {
				// Sum of the west-east and north-south second differences. On a flat or uniformly
				// tilted plane both are 0.
				v[LAPLACIAN] = (z9[3] + z9[5] - 2.0 * z9[4]) / (pitch * pitch) + (z9[1] + z9[7] - 2.0 * z9[4]) / (pitch * pitch);
			}
			if (use[SLOPE_D] || use[DIRECTION_D]) {
				calcDInfinity(z9, pitch, v);
			}
			if (use[SLOPE_2] || use[DIRECTION_2]) {
				calcSobel(z9, pitch, v);
			}
		}
		if (use[OPENNESS_POSITIVE] || use[OPENNESS_NEGATIVE] || use[RIDGE_VALLEY] || use[RIDGE_VALLEY_RELATIVE]) {
			calcOpenness(grid, x, y, v[0], pitch, offset, v, work);
		}
		if (use[MEXICAN_HAT]) {
			double s = 0.0;
			// Sums an 11x11 window with weight (2 − r²)·e^(−r²/2) in cell units, skipping samples
			// that have no elevation. The centre weighs 2, and at r² = 2 the weight becomes 0 and
			// then negative.
			for (int i = -MEXICAN_HAT_HALF; i <= MEXICAN_HAT_HALF; i++) {
				for (int j = -MEXICAN_HAT_HALF; j <= MEXICAN_HAT_HALF; j++) {
					double z = getZ(grid, x + pitch * i, y + pitch * j, work);
					if (!Double.isNaN(z)) {
						double r2 = i * i + j * j;
						s += z * (2.0 - r2) * Math.exp(-r2 / 2.0);
					}
				}
			}
			v[MEXICAN_HAT] = s / pitch;
		}
		if (use[EIGEN_RATIO]) {
			double[][] tensor = grid.getTensor33(x, y);
			if (tensor != null) {
				double[] eigenValue = new double[3];
				double[][] eigenVector = new double[3][3];
				if (Eigenvalue.eValVec(tensor, 3, eigenValue, eigenVector)) {
					Arrays.sort(eigenValue);
					// Eigenvalues are sorted ascending, so this is ln(largest / middle). A zero
					// middle value gives infinity, which is stored as NaN. A negative ratio gives
					// NaN from Math.log.
					double ratio = Math.log(eigenValue[2] / eigenValue[1]);
					v[EIGEN_RATIO] = Double.isInfinite(ratio) ? Double.NaN : ratio;
				}
			}
		}
		return true;
	}

	/** 格子の標高 (ない場合NaN) */
	private static double getZ(RectGridXY grid, double x, double y, Point3d work) {
		// Reuses the caller's work point to avoid allocating one per sample. The x and y of work
		// are overwritten on every call.
		work.x = x;
		work.y = y;
		return grid.getAltitude(work, false, null) ? work.z : Double.NaN;
	}

	/**
	 * 点と東・北東・北の4点を通る平面の傾斜角(度)、下りの方位(度、東から左回り)、平面からの偏差
	 */
	private static void calcPlaneFeatures(RectGridXY grid, double x, double y, double pitch, double[] v, Point3d work) {
		// The four corners are the point itself, then east, north-east and north, so the plane
		// covers the square to the north-east of the point. Any missing corner leaves all three
		// values NaN.
		double[] px = {x, x + pitch, x + pitch, x};
		double[] py = {y, y, y + pitch, y + pitch};
		double[] pz = new double[4];
		for (int k = 0; k < 4; k++) {
			pz[k] = getZ(grid, px[k], py[k], work);
			if (Double.isNaN(pz[k])) {
				return;
			}
		}
		double[] plane = PlaneEquation.getParameter4(px, py, pz);
		if (plane == null) {
			return;
		}
		v[SLOPE] = Math.toDegrees(Geom3d.getPlaneSlopeAngle(plane[0], plane[1], plane[2]));
		if (Geom3d.getPlaneSlope(plane[0], plane[1], plane[2])) {
			// The direction is read from Geom3d's static intersection fields immediately after
			// getPlaneSlope returns true. Any Geom3d call in between could change them. Adding
			// 180° turns the atan2 angle to the opposite direction, and normalizeDegree keeps the
			// result in [0, 360).
			v[DIRECTION] = normalizeDegree(Math.toDegrees(Math.atan2(Geom3d.intersectionY, Geom3d.intersectionX)) + 180.0);
		}
		double sum2 = 0.0;
		for (int k = 0; k < 4; k++) {
			if (!Geom3d.getElevationOnPlane(px[k], py[k], plane[0], plane[1], plane[2], plane[3])) {
				return;
			}
			double d = pz[k] - Geom3d.elevation;
			sum2 += d * d;
		}
		// Squared residuals of the four corners against the fitted plane, summed and divided by 3
		// before taking the root. If any corner elevation cannot be evaluated on the plane,
		// DEVIATION stays NaN.
		v[DEVIATION] = Math.sqrt(sum2 / 3.0);
	}

	/**
	 * 平均曲率 (縦横と斜めの2つの差分の平均)
	 */
	static double calcCurvature(double[] z9, double pitch) {
		// Computes mean curvature twice, once with axis-aligned central differences and once in a
		// frame rotated 45° where neighbours are pitch·√2 apart, and returns the average of the
		// two. All nine z9 values must be valid.
		double d = pitch;
		double zx = (z9[5] - z9[3]) / (2.0 * d);
		double zy = (z9[1] - z9[7]) / (2.0 * d);
		double zxx = (z9[3] + z9[5] - 2.0 * z9[4]) / (d * d);
		double zyy = (z9[1] + z9[7] - 2.0 * z9[4]) / (d * d);
		double zxy = (z9[2] - z9[0] - z9[8] + z9[6]) / (4.0 * d * d);
		double h1 = meanCurvature(zx, zy, zxx, zyy, zxy);
		// 斜め方向 (45度回した座標)
		double e = d * Math.sqrt(2.0);
		zx = (z9[2] - z9[6]) / (2.0 * e);
		zy = (z9[0] - z9[8]) / (2.0 * e);
		zxx = (z9[2] + z9[6] - 2.0 * z9[4]) / (e * e);
		zyy = (z9[0] + z9[8] - 2.0 * z9[4]) / (e * e);
		zxy = (z9[1] - z9[3] - z9[5] + z9[7]) / (e * e);
		double h2 = meanCurvature(zx, zy, zxx, zyy, zxy);
		return (h1 + h2) / 2.0;
	}

	/**
	 * Standard mean curvature of a graph z(x, y) from first and second derivatives. For a flat
	 * surface every derivative is 0, so the result is 0.
	 */
	private static double meanCurvature(double zx, double zy, double zxx, double zyy, double zxy) {
		double r1 = Math.sqrt(1.0 + zx * zx + zy * zy);
		return (zxx * (1.0 + zy * zy) + zyy * (1.0 + zx * zx) - 2.0 * zx * zy * zxy) / (2.0 * r1 * r1 * r1);
	}

	/**
	 * D-Infinity (8つの三角形の面で最も急な下り) の斜面勾配(度)と方位(度、東から左回り)。平らな点・窪地はNaN
	 */
	static void calcDInfinity(double[] z9, double pitch, double[] v) {
		// 面 : 東から左回りに (辺の隣, 対角の隣)
		int[] edge = {5, 1, 1, 3, 3, 7, 7, 5};
		// Facet k is bounded by the centre, an edge neighbour and a diagonal neighbour. Its
		// direction is section·90° plus sign·angle. For example, k = 0 runs from east (0°) toward
		// north-east, and k = 1 runs from north (90°) back toward north-east.
		int[] diagonal = {2, 2, 0, 0, 6, 6, 8, 8};
		double[] section = {0, 1, 1, 2, 2, 3, 3, 4};
		double[] sign = {1, -1, 1, -1, 1, -1, 1, -1};
		double bestSlope = 0.0;
		double bestAngle = Double.NaN;
		for (int k = 0; k < 8; k++) {
			// s1 is the drop from the centre to the edge neighbour, and s2 is the drop across from
			// the edge neighbour to the diagonal one. Both are per pitch, and together they give
			// the facet's steepest-descent vector.
			double s1 = (z9[4] - z9[edge[k]]) / pitch;
			double s2 = (z9[edge[k]] - z9[diagonal[k]]) / pitch;
			double angle = Math.atan2(s2, s1);
			double slope = Math.hypot(s1, s2);
			// Directions outside the facet are clamped to its edges. Below 0° the slope is taken
			// along the edge. Above 45° it is taken along the diagonal, with distance pitch·√2.
			if (angle < 0.0) {
				angle = 0.0;
				slope = s1;
			} else if (angle > Math.PI / 4.0) {
				angle = Math.PI / 4.0;
				slope = (z9[4] - z9[diagonal[k]]) / (pitch * Math.sqrt(2.0));
			}
			// bestSlope starts at 0, so only a strictly positive descent is accepted. Flat points
			// and pits keep both D-Infinity values NaN. Example: z4 = 10, z5 = 9, z2 = 9, pitch 1
			// gives slope 1, which is 45°, and direction 0° (east).
			if (slope > bestSlope) {
				bestSlope = slope;
				bestAngle = sign[k] * angle + section[k] * Math.PI / 2.0;
			}
		}
		if (bestSlope > 0.0) {
			v[SLOPE_D] = Math.toDegrees(Math.atan(bestSlope));
			v[DIRECTION_D] = normalizeDegree(Math.toDegrees(bestAngle));
		}
	}

	/**
	 * 3x3のソーベルの斜面勾配(度)と下りの方位(度、東から左回り)。平らな点の方位はNaN
	 */
	static void calcSobel(double[] z9, double pitch, double[] v) {
		// gx is east minus west and gy is north minus south, each weighted 1-2-1 and divided by
		// 8·pitch. For example, with pitch 1, west column −1, middle column 0 and east column +1,
		// gx = 1. That gives a 45° slope and a downhill direction of 180°.
		double gx = ((z9[2] + 2.0 * z9[5] + z9[8]) - (z9[0] + 2.0 * z9[3] + z9[6])) / (8.0 * pitch);
		double gy = ((z9[0] + 2.0 * z9[1] + z9[2]) - (z9[6] + 2.0 * z9[7] + z9[8])) / (8.0 * pitch);
		v[SLOPE_2] = Math.toDegrees(Math.atan(Math.hypot(gx, gy)));
		if (gx != 0.0 || gy != 0.0) {
			v[DIRECTION_2] = normalizeDegree(Math.toDegrees(Math.atan2(-gy, -gx)));
		}
	}

	/**
	 * 地上開度・地下開度(度) : 8方向それぞれで、offset点までの天頂角・天底角の最小値の平均。尾根谷度はその差の半分
	 */
	static void calcOpenness(RectGridXY grid, double x, double y, double z0, double pitch, int offset, double[] v,
			Point3d work) {
		// When the half size is smaller than one pitch there are no samples, and all three
		// openness values stay NaN.
		if (offset <= 0) {
			return;
		}
		// The eight directions start at east and go counterclockwise, with y increasing northward.
		// Diagonal samples are pitch·√2·i away, which the horizontal distance below includes.
		int[] dx = {1, 1, 0, -1, -1, -1, 0, 1};
		int[] dy = {0, 1, 1, 1, 0, -1, -1, -1};
		double sumPositive = 0.0;
		double sumNegative = 0.0;
		for (int k = 0; k < 8; k++) {
			double minZenith = Double.POSITIVE_INFINITY;
			double minNadir = Double.POSITIVE_INFINITY;
			for (int i = 1; i <= offset; i++) {
				double z = getZ(grid, x + pitch * dx[k] * i, y + pitch * dy[k] * i, work);
				if (Double.isNaN(z)) {
					// One missing sample in any direction abandons the whole calculation, so
					// partial sums never reach v.
					return;
				}
				double horizontal = pitch * i * Math.hypot(dx[k], dy[k]);
				// Zenith angle equals 90° minus the elevation angle to the sample. Minimising it
				// per direction finds the highest horizon. Minimising π − zenith finds the deepest
				// one.
				double zenith = Math.PI / 2.0 - Math.atan2(z - z0, horizontal);
				minZenith = Math.min(minZenith, zenith);
				minNadir = Math.min(minNadir, Math.PI - zenith);
			}
			sumPositive += Math.toDegrees(minZenith);
			sumNegative += Math.toDegrees(minNadir);
		}
		v[OPENNESS_POSITIVE] = sumPositive / 8.0;
		v[OPENNESS_NEGATIVE] = sumNegative / 8.0;
		// On flat ground every zenith and nadir is 90°, so both openness values are 90 and the
		// ridge-valley value is 0. Ridges give positive values and valleys give negative ones.
		v[RIDGE_VALLEY] = (v[OPENNESS_POSITIVE] - v[OPENNESS_NEGATIVE]) / 2.0;
	}

	/**
	 * Java's % keeps the sign of the dividend, so negative inputs are shifted up. For example, −90
	 * gives 270 and 450 gives 90.
	 */
	private static double normalizeDegree(double degree) {
		double d = degree % 360.0;
		return (d < 0.0) ? d + 360.0 : d;
	}

	/**
	 * 特徴量の画像の色 (値がない場合は白)
	 */
	static int getRGB(int feature, double value) {
		// Missing values are drawn white. Direction features pass their degree value to
		// ColorUtil.hsv2rgbInt. All other features become a gray level rounded and clamped to
		// 0–255.
		if (Double.isNaN(value)) {
			return ColorUtil.calcRGB(255, 255, 255);
		}
		double gray;
		switch (feature) {
		case DIRECTION:
		case DIRECTION_D:
		case DIRECTION_2:
			return ColorUtil.hsv2rgbInt(value);
		case SLOPE:
		case SLOPE_D:
		case SLOPE_2:
			// Doubles the degrees, so 45° becomes gray 90. Any slope of 127.5° or more would
			// saturate, which never happens for real slopes.
			gray = value * 2.0;
			break;
		case DEVIATION:
			gray = value * 10.0;
			break;
		case LAPLACIAN:
			gray = (LAPLACIAN_MAX - value) / (LAPLACIAN_MAX - LAPLACIAN_MIN) * 255.0;
			break;
		case CURVATURE:
			// Zero curvature gives mid-gray 128. Values beyond about ±0.128 saturate.
			gray = value * 1000.0 + 128.0;
			break;
		case RIDGE_VALLEY:
		case RIDGE_VALLEY_RELATIVE:
			gray = value + 128.0;
			break;
		case MEXICAN_HAT:
			// Maps −5…+5 to 0…256, so 0 gives gray 128. Values outside the range clamp.
			gray = (value + 5.0) * 256.0 / 10.0;
			break;
		case EIGEN_RATIO:
			gray = value * 25.6;
			break;
		default:
			gray = value;
			break;
		}
		int g = (int) Math.max(0.0, Math.min(255.0, gray + 0.5));
		return ColorUtil.calcRGB(g, g, g);
	}

	//////////////////////////////////////////////////////////////////////
	// 保存

	/**
	 * 特徴量のpng(セルごと)とcsv(測量X,測量Y,標高,値)を保存する
	 */
	private void saveFeature(File folder, String sheetName, int feature, String csvName, int decimals,
			double[][][] values, Rect2d rect2d, double pitch, int width, int height) {
		// The PNG has one pixel per cell with row 0 at the top, matching cellY. It is built in the
		// same loop that writes the CSV, so both come from the same values.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		File csvFile = new File(folder, sheetName + ".csv");
		PrintStream printStream;
		try {
			printStream = new PrintStream(new BufferedOutputStream(new FileOutputStream(csvFile)));
		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING, csvFile.getAbsolutePath() + "を保存のために開くことができません");
			return;
		}
		printStream.println("測量X,測量Y,標高(m)," + csvName);
		int count = 0;
		for (int r = 0; r < height; r++) {
			for (int c = 0; c < width; c++) {
				double[] v = values[c + 1][r + 1];
				double value = (v == null) ? Double.NaN : v[feature];
				image.setRGB(c, r, getRGB(feature, value));
				if (!Double.isNaN(value)) {
					boolean hide = AppOpt.hide(count++, hasLicense);
					// The northing (y) goes in the 測量X column and the easting (x) in 測量Y, and
					// addAll uses the same order. Only cells with a non-NaN value get a row. When
					// hide is true for that row's count, the value is written as "###" but its
					// coordinates and elevation are still written.
					printStream.println(Fmt.fmt(cellY(rect2d, pitch, r), 3) + "," + Fmt.fmt(cellX(rect2d, pitch, c), 3)
							+ "," + Fmt.fmt(v[0], 3) + "," + (hide ? "###" : Fmt.fmt(value, decimals)));
				}
			}
		}
		printStream.close();
		landReport.report(Reportable.REPORT, csvFile.getAbsolutePath() + " 保存しました 点数=" + count);
		File pngFile = new File(folder, sheetName + ".png");
		// Called for every image, with the license flag passed through. The image is only saved
		// afterwards.
		ImageTrial.drawStringTrial(image, hasLicense);
		if (ImageUtil.saveImageFile(image, pngFile, landReport)) {
			landReport.report(Reportable.REPORT, pngFile.getAbsolutePath() + " 保存しました");
		}
	}

	/**
	 * 全データのcsv・シェープファイル、流下方向の線、集水域のポリゴン
	 */
	private static class Outputs {
		/**
		 * Holds every output that spans all sheets. Each stream or SHPData stays null when its
		 * dialog field is blank, and every add method checks for that before writing.
		 */
		private final TIFFElevToFeature0Dialog dialog;
		private final LandReport landReport;
		private String csvAllName;
		private PrintStream printStreamAll;
		private SHPData shpDataAll;
		private SHPData shpDataFlowLine;
		private SHPData shpDataFlowArea;
		/**
		 * Catchment numbers keep counting across sheets, so they are unique within the catchment
		 * shapefile.
		 */
		private int flowRegion;

		Outputs(TIFFElevToFeature0Dialog dialog, LandReport landReport) {
			this.dialog = dialog;
			this.landReport = landReport;
		}

		/** 出力を開く (csvが開けない場合false) */
		boolean open() {
			// Builds the CSV header and the shapefile field lists in the same order, so CSV
			// columns and shape attributes line up. ID is 24 characters wide, coordinates and
			// elevation are 12 wide with 3 decimals, and each feature is 10 wide with its DECIMALS
			// entry.
			csvAllName = dialog.getSaveCsvAll();
			StringBuilder header = new StringBuilder("ID,測量X,測量Y,標高");
			ArrayList<String> names = new ArrayList<String>();
			ArrayList<Integer> lengths = new ArrayList<Integer>();
			ArrayList<Integer> digits = new ArrayList<Integer>();
			names.add("ID");
			lengths.add(Integer.valueOf(24));
			digits.add(Integer.valueOf(0));
			for (String name : new String[] {"測量X", "測量Y", "標高"}) {
				names.add(name);
				lengths.add(Integer.valueOf(12));
				digits.add(Integer.valueOf(3));
			}
			for (int k = 0; k < FEATURES.length; k++) {
				if (isSaveField(dialog, FEATURES[k])) {
					header.append(",").append(FIELD_NAMES[k]);
					names.add(FIELD_NAMES[k]);
					lengths.add(Integer.valueOf(10));
					digits.add(Integer.valueOf(DECIMALS[k]));
				}
			}
			if (notEmpty(csvAllName)) {
				try {
					printStreamAll = new PrintStream(new BufferedOutputStream(new FileOutputStream(csvAllName)));
				} catch (FileNotFoundException e) {
					landReport.report(Reportable.WARNING, csvAllName + "を保存のために開くことができません");
					return false;
				}
				printStreamAll.println(header);
			}
			String shpAllName = dialog.getSaveShpAll();
			if (notEmpty(shpAllName)) {
				// Shapefile type 5 is Polygon, used for cell squares and catchments. Type 13 below
				// is PolyLineZ, used for flow lines that carry elevation.
				shpDataAll = createShpData(5, shpAllName, names, lengths, digits, landReport);
			}
			String flowLineName = dialog.getSaveShp14();
			if (notEmpty(flowLineName)) {
				shpDataFlowLine = createShpData(13, flowLineName, Arrays.asList("D斜面勾配", "D斜面方位"),
						Arrays.asList(Integer.valueOf(5), Integer.valueOf(6)),
						Arrays.asList(Integer.valueOf(1), Integer.valueOf(1)), landReport);
			}
			String flowAreaName = dialog.getSaveShp15();
			if (notEmpty(flowAreaName)) {
				shpDataFlowArea = createShpData(5, flowAreaName, Arrays.asList(FIELD_NAME_FLOW_REGION, "D面積"),
						Arrays.asList(Integer.valueOf(16), Integer.valueOf(12)),
						Arrays.asList(Integer.valueOf(0), Integer.valueOf(0)), landReport);
			}
			return true;
		}

		/**
		 * Adds the .shp extension to the user's name and declares ID as a character field and
		 * every other field as numeric.
		 */
		private static SHPData createShpData(int shapeType, String fileName, java.util.List<String> names,
				java.util.List<Integer> lengths, java.util.List<Integer> digits, LandReport landReport) {
			File file = new File(StringUtil.appendExtension(fileName, "shp", true));
			int n = names.size();
			String[] fieldNames = names.toArray(new String[n]);
			char[] types = new char[n];
			int[] fieldLengths = new int[n];
			int[] fieldDigits = new int[n];
			for (int i = 0; i < n; i++) {
				types[i] = names.get(i).equals("ID") ? 'C' : 'N';
				fieldLengths[i] = lengths.get(i).intValue();
				fieldDigits[i] = digits.get(i).intValue();
			}
			SHPData shpData = new SHPData(shapeType, file.getName(), file.getAbsolutePath(), fieldNames, types,
					fieldLengths, fieldDigits, null, null, landReport);
			shpData.setEditable();
			return shpData;
		}

		/** 全データのcsvの行とシェープのセルのポリゴン */
		void addAll(String id, double x, double y, double pitch, double[] v, int count, boolean hasLicense) {
			// Writes one cell to both the all-data CSV and shapefile. A NaN feature becomes an
			// empty CSV field and an unset attribute. A hidden value becomes "###" in the CSV and
			// is also left unset in the shape.
			if (printStreamAll == null && shpDataAll == null) {
				return;
			}
			boolean hide = AppOpt.hide(count, hasLicense);
			StringBuilder line = new StringBuilder(id + "," + Fmt.fmt(y, 3) + "," + Fmt.fmt(x, 3) + "," + Fmt.fmt(v[0], 3));
			SHPRecord shpRecord = (shpDataAll == null) ? null : shpDataAll.createNewRecord();
			if (shpRecord != null) {
				shpRecord.setAttributeMisc("ID", id, landReport);
				shpRecord.setAttributeMisc("測量X", Fmt.fmt(y, 3), landReport);
				shpRecord.setAttributeMisc("測量Y", Fmt.fmt(x, 3), landReport);
				shpRecord.setAttributeMisc("標高", Fmt.fmt(v[0], 3), landReport);
			}
			for (int k = 0; k < FEATURES.length; k++) {
				if (!isSaveField(dialog, FEATURES[k])) {
					continue;
				}
				double value = v[FEATURES[k]];
				String text = Double.isNaN(value) ? "" : (hide ? "###" : Fmt.fmt(value, DECIMALS[k]));
				line.append(",").append(text);
				if (shpRecord != null && !Double.isNaN(value) && !hide) {
					shpRecord.setAttributeMisc(FIELD_NAMES[k], text, landReport);
				}
			}
			if (printStreamAll != null) {
				printStreamAll.println(line);
			}
			if (shpRecord != null) {
				// The square spans half a pitch each way around the centre at the cell's
				// elevation. Its vertices run SW, NW, NE, SE, which is clockwise with y pointing
				// north.
				double h = pitch / 2.0;
				Polyline3d square = new Polyline3d(5);
				// 外周は右回り
				square.add(x - h, y - h, v[0]);
				square.add(x - h, y + h, v[0]);
				square.add(x + h, y + h, v[0]);
				square.add(x + h, y - h, v[0]);
				square.add(x - h, y - h, v[0]);
				shpRecord.addElement(new SHPPolyline(square, false, false, shpRecord));
				shpDataAll.addRecord(shpRecord);
			}
		}

		/** D-Infinity の流下方向の線 (中心から格子の間隔の長さ) */
		void addFlowLine(double x, double y, double pitch, double[] v) {
			// Only cells with a D-Infinity direction get a line, so flat points and pits produce
			// no record.
			if (shpDataFlowLine == null || Double.isNaN(v[DIRECTION_D])) {
				return;
			}
			double angle = Math.toRadians(v[DIRECTION_D]);
			// The end point lies one pitch along the flow direction and lower by pitch·tan(slope).
			// For example, 45° with a 5 m pitch drops 5 m.
			double drop = pitch * Math.tan(Math.toRadians(v[SLOPE_D]));
			SHPRecord shpRecord = shpDataFlowLine.createNewRecord();
			shpRecord.setAttributeMisc("D斜面勾配", Fmt.fmt(v[SLOPE_D], 1), landReport);
			shpRecord.setAttributeMisc("D斜面方位", Fmt.fmt(v[DIRECTION_D], 1), landReport);
			Polyline3d line = new Polyline3d(2);
			line.add(x, y, v[0]);
			line.add(x + pitch * Math.cos(angle), y + pitch * Math.sin(angle), v[0] - drop);
			shpRecord.addElement(new SHPPolyline(line, true, false, shpRecord));
			shpDataFlowLine.addRecord(shpRecord);
		}

		/**
		 * 集水域 : 各セルの D-Infinity の方向に最も近い隣のセルへ流し、同じ出口(窪地・範囲の外)に流れ込むセルを1つの集水域にする
		 */
		void addFlowAreas(double[][][] values, Rect2d rect2d, double pitch, int width, int height) {
			// Labels cells with labelBasins, then turns each label into one polygon record. Label
			// −1 (no value) is never drawn because the loop starts at 0.
			int[][] basin = labelBasins(values, width, height);
			int maxLabel = -1;
			for (int c = 0; c < width; c++) {
				for (int r = 0; r < height; r++) {
					maxLabel = Math.max(maxLabel, basin[c][r]);
				}
			}
			for (int label = 0; label <= maxLabel; label++) {
				Area area = new Area();
				for (int r = 0; r < height; r++) {
					int start = -1;
					// c runs to width inclusive so that a run reaching the right edge is still
					// closed. For example, label cells at c = 2..4 become one rectangle starting
					// at minX + 2·pitch, 3·pitch wide and one pitch tall.
					for (int c = 0; c <= width; c++) {
						boolean in = (c < width && basin[c][r] == label);
						if (in && start < 0) {
							start = c;
						} else if (!in && start >= 0) {
							double y1 = rect2d.maxY - pitch * r;
							area.add(new Area(new Rectangle2D.Double(rect2d.minX + pitch * start, y1 - pitch,
									pitch * (c - start), pitch)));
							start = -1;
						}
					}
				}
				if (area.isEmpty()) {
					continue;
				}
				flowRegion++;
				SHPRecord shpRecord = shpDataFlowArea.createNewRecord();
				shpRecord.setAttributeInt(FIELD_NAME_FLOW_REGION, flowRegion);
				double size = 0.0;
				for (Polyline3d loop : getLoops(area)) {
					size += loop.getArea2D();
					shpRecord.addElement(new SHPPolyline(loop, false, false, shpRecord));
				}
				// The area is the sum of the signed ring areas, which includes holes. Its absolute
				// value is truncated to whole units.
				shpRecord.setAttributeInt("D面積", (int) Math.abs(size));
				shpDataFlowArea.addRecord(shpRecord);
			}
		}

		/** 面の輪 (シェープの向き : 外周は右回り) */
		private static ArrayList<Polyline3d> getLoops(Area area) {
			// Flattens the Area outline into closed rings. Each SEG_MOVETO starts a ring, and
			// SEG_CLOSE repeats its first point before the ring is kept. The rectangles contain
			// only straight segments, so no curve segment types are expected.
			ArrayList<Polyline3d> loops = new ArrayList<Polyline3d>();
			Polyline3d loop = null;
			double[] coords = new double[6];
			for (PathIterator it = area.getPathIterator(null); !it.isDone(); it.next()) {
				int type = it.currentSegment(coords);
				if (type == PathIterator.SEG_MOVETO) {
					loop = new Polyline3d(10);
					loop.add(coords[0], coords[1], 0.0);
				} else if (type == PathIterator.SEG_LINETO && loop != null) {
					loop.add(coords[0], coords[1], 0.0);
				} else if (type == PathIterator.SEG_CLOSE && loop != null) {
					loop.add(loop.getX()[0], loop.getY()[0], 0.0);
					// java.awt.geom.Area の外周は左回りなので反転する
					loop.reverse();
					loops.add(loop);
					loop = null;
				}
			}
			return loops;
		}

		/**
		 * @param limited ライセンスが無い場合true (流下方向の線・集水域は一部しか保存しない。全データは値を伏せてある)
		 */
		void close(boolean limited) {
			// Must be called once after all sheets. The CSV stream is closed, and every shapefile
			// with at least one live shape is written. The limited flag applies only to the
			// flow-line and catchment files, because all-data values were already hidden row by
			// row in addAll.
			if (printStreamAll != null) {
				printStreamAll.close();
				landReport.report(Reportable.REPORT, csvAllName + " 保存しました");
			}
			for (SHPData shpData : new SHPData[] {shpDataAll, shpDataFlowLine, shpDataFlowArea}) {
				if (shpData != null && shpData.hasAliveShape()) {
					SHPWriteUtil.writeShpPoly(shpData.getFullName(), shpData, 0, -1, false, landReport,
							limited && shpData != shpDataAll);
				}
			}
		}
	}

	/**
	 * 集水域の番号 (0から)。セルは D-Infinity の方向に最も近い8方向の隣へ流れ、流れの先がない(窪地・範囲の外・
	 * 値のない・流れが戻る)セルを出口とする。値のないセルは -1
	 */
	static int[][] labelBasins(double[][][] values, int width, int height) {
		// Label codes are MIN_VALUE for unvisited cells, −2 for cells on the current path and −1
		// for cells with no value. Real catchment labels are 0 and up, which keeps all the checks
		// below unambiguous.
		final int yet = Integer.MIN_VALUE;
		final int inPath = -2;
		int[] stepC = {1, 1, 0, -1, -1, -1, 0, 1};
		// 行は北から南へ
		int[] stepR = {0, -1, -1, -1, 0, 1, 1, 1};
		// Indices are [column][row] over the unpadded sheet. Values are read through +1 offsets
		// into the padded array.
		int[][] label = new int[width][height];
		for (int[] column : label) {
			Arrays.fill(column, yet);
		}
		int next = 0;
		ArrayList<int[]> path = new ArrayList<int[]>();
		for (int c0 = 0; c0 < width; c0++) {
			for (int r0 = 0; r0 < height; r0++) {
				if (label[c0][r0] != yet) {
					continue;
				}
				if (values[c0 + 1][r0 + 1] == null) {
					label[c0][r0] = -1;
					continue;
				}
				// 出口か既に番号のあるセルまで下る
				path.clear();
				int c = c0;
				int r = r0;
				int found = -1;
				while (true) {
					path.add(new int[] {c, r});
					label[c][r] = inPath;
					double direction = values[c + 1][r + 1][DIRECTION_D];
					if (Double.isNaN(direction)) {
						break;
					}
					// Rounds the direction to the nearest of 8 neighbours. For example, 100° gives
					// step 2 (north, row − 1), and 350° rounds to 8 and wraps to 0 (east).
					int step = (int) Math.round(direction / 45.0) % 8;
					int nc = c + stepC[step];
					int nr = r + stepR[step];
					// The walk stops at the sheet edge, at a cell with no value, or when it
					// returns to a cell on the current path. The current path then becomes a new
					// catchment.
					if (nc < 0 || nc >= width || nr < 0 || nr >= height || values[nc + 1][nr + 1] == null
							|| label[nc][nr] == inPath) {
						break;
					}
					// Reaching a cell that already has a label joins that catchment, so every cell
					// on the path inherits its label.
					if (label[nc][nr] >= 0) {
						found = label[nc][nr];
						break;
					}
					c = nc;
					r = nr;
				}
				// New labels are given out in visiting order starting at 0. Every cell visited on
				// the path, including the outlet, gets the same label.
				int id = (found >= 0) ? found : next++;
				for (int[] cell : path) {
					label[cell[0]][cell[1]] = id;
				}
			}
		}
		return label;
	}
}
