/*
 * Copies the sheet-named files of one input folder whose sheet rectangle overlaps any polygon of a
 * polygon shapefile by more than a tiny area. process01 reads the shapefile and turns its first
 * data set into outer polygons with holes. For each file it gets the sheet rectangle with
 * CopyFileSheet0Action.getSheetRect and tests it with isOverlap. isOverlap first compares bounding
 * boxes, then calls getClippedArea, which clips each ring to the sheet and measures what remains.
 * The dialog must be set up before process00 runs.
 */
package ixdefen.main;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * ファイルをコピー(図郭名参照)2
 * 入力フォルダ内の、ファイル名が図郭名になっているファイルのうち、
 * ポリゴンのシェープファイルのポリゴンと重なる図郭のファイルを出力フォルダにコピーする。
 */
public class CopyFileSheet2Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "ファイルをコピー(図郭名参照)2";

	/** 重なりとみなす面積の、図郭の面積に対する比 */
	private static final double AREA_RATIO = 1.0e-9;

	private CopyFileSheet2Dialog copyFileSheet2Dialog;

	/**
	 * コンストラクタ
	 * @param hasLicense ライセンスがある場合true
	 * @param appMediator AppMediator
	 */
	public CopyFileSheet2Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, appMediator);
		this.hasLicense = hasLicense;
	}

	/**
	 * Only raises hasLicense to true and never clears it.
	 */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {
		processCheckLicense();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built and centered once and then reused; later calls only reset its OK
		// flag.
		if (copyFileSheet2Dialog == null) {
			copyFileSheet2Dialog = new CopyFileSheet2Dialog(MENU_NAME, Util.getClassName(), null, appMediator);
			copyFileSheet2Dialog.initialize();
			copyFileSheet2Dialog.pack();
			copyFileSheet2Dialog.setLocationToCenter(landFrame);
		} else {
			copyFileSheet2Dialog.initialize();
		}
		copyFileSheet2Dialog.setVisible(true);
		return copyFileSheet2Dialog.isOK();
	}

	/**
	 * バッチ実行用。設定ファイルからダイアログの値を読む
	 * @param fileBatch 設定ファイル
	 * @param report レポート
	 */
	public void processDialogForBatch(File fileBatch, Reportable report) {
		processCheckLicense();
		LandFrame landFrame = appMediator.getLandFrame();
		// Batch mode never shows the dialog; later calls re-read fileBatch so each batch step uses
		// its own settings.
		if (copyFileSheet2Dialog == null) {
			copyFileSheet2Dialog = new CopyFileSheet2Dialog(MENU_NAME, Util.getClassName(), fileBatch, appMediator);
			copyFileSheet2Dialog.initialize();
			copyFileSheet2Dialog.pack();
			copyFileSheet2Dialog.setLocationToCenter(landFrame);
		} else {
			copyFileSheet2Dialog.updateIni(true, fileBatch);
			copyFileSheet2Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		process01();
		return true;
	}

	private void process01() {
		// 範囲を参照するポリゴン
		File fileShp = new File(copyFileSheet2Dialog.getReferShpPolygon());
		SHPData[] shpDataArray = SHPReadUtil.readShpFile(true, fileShp, landReport, null);
		if (shpDataArray == null || shpDataArray.length == 0) {
			landReport.report(Reportable.WARNING, fileShp.getAbsolutePath() + " が読めません");
			return;
		}
		// Only the first data set is used, and it must be of polygon type.
		if (!shpDataArray[0].isPolygon()) {
			landReport.report(Reportable.WARNING, fileShp.getAbsolutePath() + " はポリゴンではありません");
			return;
		}
		PolygonOutside[] polygons = SHPDataUtil.createPolygonOutside(shpDataArray[0]);
		if (polygons == null || polygons.length == 0) {
			landReport.report(Reportable.WARNING, fileShp.getAbsolutePath() + " にポリゴンがありません");
			return;
		}
		landReport.report(Reportable.REPORT, "ポリゴンの数 = " + polygons.length);
		boolean is2500Four = copyFileSheet2Dialog.isMapLevel002500Four();
		landReport.report(Reportable.REPORT, "地図情報レベル = " + (is2500Four ? "2500の4分割" : "250, 500, 1000, 2500, 5000"));

		File inputFolder = new File(copyFileSheet2Dialog.getOpenAny());
		// listFiles returns null for a missing path or one that isn't a directory, so this one
		// check covers both cases; only the top level is searched.
		File[] files = inputFolder.listFiles();
		if (files == null || files.length == 0) {
			landReport.report(Reportable.WARNING, inputFolder.getAbsolutePath() + " フォルダにはファイルがありません");
			return;
		}
		landReport.report(Reportable.REPORT, "入力フォルダ " + inputFolder.getAbsolutePath());
		File outputFolder = new File(copyFileSheet2Dialog.getSaveAny());
		if (!outputFolder.isDirectory()) {
			landReport.report(Reportable.WARNING, outputFolder.getAbsolutePath() + " フォルダがありません");
			return;
		}
		landReport.report(Reportable.REPORT, "出力フォルダ " + outputFolder.getAbsolutePath());

		int countCopy = 0;
		int countNotSheet = 0;
		measureCountAll = files.length;
		for (int i = 0; i < files.length; i++) {
			measureCountCurrent = i;
			measureString0 = (i + 1) + " / " + files.length + " " + files[i].getName();
			if (!files[i].isFile()) {
				continue;
			}
			// Sheet names are resolved the same way as in the range-based copy, so the same
			// map-level choice applies.
			Rect2d sheetRect = CopyFileSheet0Action.getSheetRect(files[i].getName(), is2500Four);
			if (sheetRect == null) {
				countNotSheet++;
			} else if (isOverlap(sheetRect, polygons)) {
				if (processCopy(files[i], new File(outputFolder, files[i].getName()))) {
					countCopy++;
				}
			}
			// Cancellation is checked after each file, so the current copy completes first.
			if (measureCanceled) {
				break;
			}
		}
		if (countNotSheet > 0) {
			landReport.report(Reportable.WARNING, "ファイル名が図郭名になっていないファイル数 = " + countNotSheet);
		}
		landReport.report(Reportable.REPORT, "コピーしたファイル数 = " + countCopy);
	}

	/**
	 * 図郭がどれかのポリゴンと重なるか (重なる部分の面積が0の、辺で接するだけの場合は重ならない)
	 * @param sheetRect 図郭の範囲
	 * @param polygons ポリゴン
	 * @return 重なる場合true
	 */
	static boolean isOverlap(Rect2d sheetRect, PolygonOutside[] polygons) {
		double minArea = AREA_RATIO * (sheetRect.maxX - sheetRect.minX) * (sheetRect.maxY - sheetRect.minY);
		// Each polygon is judged on its own: areas from several polygons are not added together,
		// and the first polygon over the threshold ends the search.
		for (int i = 0; i < polygons.length; i++) {
			// Polygons whose bounding box does not overlap the sheet skip the clipping; boxes that
			// only touch are also skipped because the test is strict.
			if (!CopyFileSheet0Action.isOverlap(sheetRect, polygons[i].getBoundary())) {
				continue;
			}
			// 図郭の中の部分の面積 (外周 - 穴)
			double area = getClippedArea(polygons[i].size(), polygons[i].getX(), polygons[i].getY(), sheetRect);
			// The clipped area of each hole is subtracted, so a sheet lying entirely inside a hole
			// ends with an area of 0 and is not copied.
			for (int j = 0; j < polygons[i].getInsideSize(); j++) {
				Polyline3d inside = polygons[i].createInsidePolyline3d(j);
				area -= getClippedArea(inside.size(), inside.getX(), inside.getY(), sheetRect);
			}
			if (area > minArea) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 多角形を矩形で切り取った部分の面積 (Sutherland-Hodgman)
	 * @param n 点数 (閉じていてもよい)
	 * @param x X座標
	 * @param y Y座標
	 * @param rect 矩形
	 * @return 面積 (正)
	 */
	private static double getClippedArea(int n, double[] x, double[] y, Rect2d rect) {
		// The ring is copied into point pairs, so clipping builds new lists without changing the
		// polygon's arrays.
		ArrayList<double[]> ring = new ArrayList<double[]>(n);
		for (int i = 0; i < n; i++) {
			ring.add(new double[] { x[i], y[i] });
		}
		// 左・右・下・上の辺で順に切る
		double[] bounds = { rect.minX, rect.maxX, rect.minY, rect.maxY };
		// Side 0 keeps x ≥ minX, side 1 keeps x ≤ maxX, side 2 keeps y ≥ minY and side 3 keeps y ≤
		// maxY. Once the ring is empty, the remaining sides are skipped and the area is 0.
		for (int side = 0; side < 4 && !ring.isEmpty(); side++) {
			int axis = side / 2;
			boolean keepGreater = (side % 2 == 0);
			double bound = bounds[side];
			ArrayList<double[]> next = new ArrayList<double[]>(ring.size() + 4);
			for (int i = 0; i < ring.size(); i++) {
				double[] p = ring.get(i);
				double[] q = ring.get((i + 1) % ring.size());
				boolean pIn = keepGreater ? p[axis] >= bound : p[axis] <= bound;
				boolean qIn = keepGreater ? q[axis] >= bound : q[axis] <= bound;
				if (pIn) {
					next.add(p);
				}
				// Each edge adds its start point when that point is inside, and adds the crossing
				// point when the edge changes side. Because pIn and qIn differ, p and q differ on
				// this axis, so the divisor for t is never zero.
				if (pIn != qIn) {
					// Example: clipping the edge (5,5)→(15,5) at maxX 10 gives t = 0.5 and the
					// point (10,5). The square (5,5)–(15,15) clipped to the rectangle 0–10 ends as
					// (5,5), (10,5), (10,10), (5,10).
					double t = (bound - p[axis]) / (q[axis] - p[axis]);
					next.add(new double[] { p[0] + (q[0] - p[0]) * t, p[1] + (q[1] - p[1]) * t });
				}
			}
			ring = next;
		}
		double area = 0.0;
		// Shoelace sum: for that clipped square it gives 50, so the returned area is 25. A
		// repeated closing point adds a zero term and leaves the sum unchanged.
		for (int i = 0; i < ring.size(); i++) {
			double[] p = ring.get(i);
			double[] q = ring.get((i + 1) % ring.size());
			area += p[0] * q[1] - q[0] * p[1];
		}
		// Taking the absolute value makes the result independent of ring orientation, so clockwise
		// and counter-clockwise rings both give a positive area.
		return Math.abs(area) / 2.0;
	}

	private boolean processCopy(File inputFile, File outputFile) {
		boolean isOk;
		// No existence check is made here; a zero return from copyFileCmd counts as success, and
		// the caller counts only successful copies.
		if (copyFileSheet2Dialog.isCommandDos()) {
			isOk = (Util.copyFileCmd(inputFile, outputFile) == 0);
		} else {
			isOk = Util.copyFileStream(inputFile.getAbsolutePath(), outputFile.getAbsolutePath());
		}
		if (!isOk) {
			landReport.report(Reportable.WARNING, outputFile.getName() + "　ファイルのコピーに失敗しました");
			appMediator.showReportLastRow();
			return false;
		}
		landReport.reportSave(outputFile);
		return true;
	}
}
