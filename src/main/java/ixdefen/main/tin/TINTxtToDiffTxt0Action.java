/*
 * Computes where the ground has risen or fallen between two triangulated terrain surfaces (TIN
 * text files, "current" and "past") and writes the results as shapefiles and TIN text files.
 * processDialog must run first, because every later step reads its settings from the dialog it
 * shows. process00 then runs a fixed chain: process01 picks the input files, process02 loads them,
 * process03 samples height differences on a grid, and process04 outlines each region and builds
 * its upper, lower and closed-shell surfaces. process05 and process06 then build the base surface
 * and its closed solid. The inner DataSet class carries one region's upper surface, its outline
 * lookup and its derived lower surface between process04, process40CreateUnder and process05.
 */
package ixdefen.main.tin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.CheckSegmentTileUtil;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetPolygon;
import ixdefen.net.NetWork;
import ixdefen.tin.TINTxtWriter;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtilFile;
import ixdefen.util.SortDouble;

import org.jogamp.vecmath.Point3d;

/**
 * Menu action whose per-run state is the dialog field, plus the inherited progress, cancel and
 * license fields it updates and reads.
 */
public class TINTxtToDiffTxt0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "TIN(.txt)と" + "TIN(.txt)の差";

	/**
	 * Part types: -1 marks erosion parts and 1 marks deposition parts. saveTinFile also reads the
	 * value as a folder selector, where 0 picks one output folder and any other value picks the
	 * folder for closed shells.
	 */
	private static final int TYPE_PLUS_MINUS_MINUS = -1;

	private static final int TYPE_PLUS_MINUS_BASE = 0;

	private static final int TYPE_PLUS_MINUS_PLAS = 1;

	/**
	 * The erosion, base and deposition labels are used both as check-pane captions and as prefixes
	 * of output file names.
	 */
	private static final String NAME_PLUS_MINUS_MINUS = "浸食";

	private static final String NAME_PLUS_MINUS_BASE = "基盤";

	private static final String NAME_PLUS_MINUS_PLUS = "堆積";

	/**
	 * Suffixes added after a part label to form output file names, one each for the upper surface,
	 * the lower surface and the closed upper-plus-lower shell.
	 */
	private static final String NAME_UPPER = "(上側)";

	private static final String NAME_UNDER = "(下側)";

	private static final String NAME_BOTH = "(上下)";

	/**
	 * 設定情報ダイアログ
	 */
	private TINTxtToDiffTxt0Dialog tinTxtToDiffTxt0Dialog;

	/**
	 * 
	 * @param hasLicense
	 *            ライセンスの有無
	 * @param appMediator
	 *            アプリケーションの仲介者
	 */
	public TINTxtToDiffTxt0Action(boolean hasLicense, AppMediator appMediator) {
		// The license flag set below also decides later whether saveShpFile and saveTinFile write
		// in simple mode.
		super(MENU_NAME, appMediator);

		this.hasLicense = hasLicense;
	}

	/**
	 * ダイアログ表示と入力チェック
	 * 
	 * @return 処理を継続する場合はtrueを返す
	 */
	@Override
	public boolean processDialog() {

		// Without a license the user must confirm that only part of the data will be saved;
		// declining aborts the whole action.
		if (!hasLicense) {
			boolean ret = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません");
			if (!ret) {
				return false;
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred only once; later runs reuse it and only call
		// initialize() again, so earlier entries can carry over depending on what initialize does.
		if (tinTxtToDiffTxt0Dialog == null) {
			tinTxtToDiffTxt0Dialog = new TINTxtToDiffTxt0Dialog(MENU_NAME, appMediator);

			tinTxtToDiffTxt0Dialog.initialize();
			tinTxtToDiffTxt0Dialog.pack();
			tinTxtToDiffTxt0Dialog.setLocationToCenter(landFrame);
		} else {
			tinTxtToDiffTxt0Dialog.initialize();
		}

		tinTxtToDiffTxt0Dialog.setVisible(true);

		// Cancelling the dialog returns false so the caller does not go on to process00.
		if (!tinTxtToDiffTxt0Dialog.isOK()) {
			return false;
		}

		return true;
	}

	/**
	 * 処理を実行
	 * 
	 * @param checkInfo0
	 *            確認情報ペイン０
	 * @param checkInfo1
	 *            確認情報ペイン１
	 * @param rect3d
	 *            ３次元矩形
	 * @return 常にtrueを返す
	 */
	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, final Rect3d rect3d) {

		// process01 can stop early on missing files or empty input, yet the result is still true,
		// so callers cannot tell a skipped run from a finished one.
		process01(checkInfo0, checkInfo1, rect3d);

		return true;
	}

	/**
	 * ダイアログの設定に従って処理を実行
	 * 
	 * @param checkInfo0
	 *            確認情報ペイン０
	 * @param checkInfo1
	 *            確認情報ペイン１
	 * @param rect3d
	 *            ３次元矩形
	 */
	private void process01(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect3d) {

		/**
		 * 東西、南北の上下左右の指定
		 */
		double minX = tinTxtToDiffTxt0Dialog.getRegionWest();
		double minY = tinTxtToDiffTxt0Dialog.getRegionSouth();

		double maxX = tinTxtToDiffTxt0Dialog.getRegionEast();
		double maxY = tinTxtToDiffTxt0Dialog.getRegionNorth();

		// The region is normalised so min is never above max even if west/east or south/north were
		// entered swapped; e.g. west=100, east=50 gives minX=50, maxX=100.
		Rect2d rect2d = new Rect2d(
				minX < maxX ? minX : maxX,
				minY < maxY ? minY : maxY,
				maxX > minX ? maxX : minX,
				maxY > minY ? maxY : minY);

		landReport.report(Reportable.REPORT, "サンプリングピッチ = " + tinTxtToDiffTxt0Dialog.getSamplingPitch());
		landReport.report(Reportable.REPORT, "堆積・浸食の厚さ・深さ = " + tinTxtToDiffTxt0Dialog.getThickness());
		landReport.report(Reportable.REPORT, "「現在」「堆積」のパート数 = " + tinTxtToDiffTxt0Dialog.getPartCountCurr());

		/**
		 * 指定された矩形範囲
		 */
		if (checkInfo0 != null) {

			Rect3d totalDataBox = appMediator.getTotalDataBox();
			if (totalDataBox != null) {
				// Five points with the first one repeated give a closed rectangle outline, drawn
				// at the top Z of the whole data so it sits above the terrain.
				Polyline3d polyRegion = new Polyline3d(5);
				polyRegion.add(rect2d.minX, rect2d.minY, totalDataBox.maxZ);
				polyRegion.add(rect2d.maxX, rect2d.minY, totalDataBox.maxZ);
				polyRegion.add(rect2d.maxX, rect2d.maxY, totalDataBox.maxZ);
				polyRegion.add(rect2d.minX, rect2d.maxY, totalDataBox.maxZ);
				polyRegion.add(rect2d.minX, rect2d.minY, totalDataBox.maxZ);

				// The caption point is the rectangle centre at the same top height.
				Point3d point00 = new Point3d(
						(rect2d.minX + rect2d.maxX) / 2d,
						(rect2d.minY + rect2d.maxY) / 2d,
						totalDataBox.maxZ);

				checkInfo0.addInfo(0,
						"ダイアログで指定された矩形範囲 東西=" + (rect2d.maxX - rect2d.minX) + " 南北=" + (rect2d.maxY - rect2d.minY),
						polyRegion, point00, polyRegion);
			}
		}

		/**
		 * ファイルが指定された場合
		 */
		if (tinTxtToDiffTxt0Dialog.isFileOrFolderFile()) {

			// In single-file mode each side is one file, wrapped in a one-element array so
			// process02 handles file mode and folder mode the same way.
			File txtFileCurr = new File(tinTxtToDiffTxt0Dialog.getOpenTxtCurr());
			File txtFilePast = new File(tinTxtToDiffTxt0Dialog.getOpenTxtPast());

			if (!txtFileCurr.exists()) {
				appMediator.showWarningDialog(txtFileCurr.getAbsolutePath() + "がありません");
				return;
			}

			if (!txtFilePast.exists()) {
				appMediator.showWarningDialog(txtFilePast.getAbsolutePath() + "がありません");
				return;
			}

			// Each array holds exactly one file, which process02 later reads through index 0.
			File[] readTxtFilesCurr = new File[1];
			File[] readTxtFilesPast = new File[1];

			readTxtFilesCurr[0] = txtFileCurr;
			readTxtFilesPast[0] = txtFilePast;

			/**
			 * 現在と過去のTIN(.txt)をリード
			 */
			process02(readTxtFilesCurr, readTxtFilesPast, rect2d, checkInfo0, checkInfo1, rect3d);

		}
		/**
		 * フォルダーが指定された場合
		 */
		else {

			File folderCurr = new File(tinTxtToDiffTxt0Dialog.getOpenTxtCurr());
			File folderPast = new File(tinTxtToDiffTxt0Dialog.getOpenTxtPast());

			// In folder mode every .txt file in each folder is listed; a null listing from either
			// folder ends the run quietly.
			File[] listTxtFilesCurr = TXTFileUtil.listupTxtFiles(folderCurr, landReport);
			File[] listTxtFilesPast = TXTFileUtil.listupTxtFiles(folderPast, landReport);

			if (listTxtFilesCurr == null || listTxtFilesPast == null) {
				return;
			}

			/**
			 * 矩形範囲内のファイル
			 */
			File readTxtFilesCurr[] = SheetUtilFile.selectFileInRectangle(listTxtFilesCurr, rect2d);
			// Only files whose sheet extent touches the region rectangle are kept, so the loaders
			// do not read tiles far outside the area.
			File readTxtFilesPast[] = SheetUtilFile.selectFileInRectangle(listTxtFilesPast, rect2d);

			if (readTxtFilesCurr == null || readTxtFilesPast == null) {
				return;
			}

			process02(readTxtFilesCurr, readTxtFilesPast, rect2d, checkInfo0, checkInfo1, rect3d);

		}

		// measureCanceled is inherited state, presumably set by the progress UI, and is reported
		// only after the chain has returned.
		if (measureCanceled) {
			landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
		}

	}

	/**
	 * 現在と過去のTIN(.txt)をリード
	 * 
	 * @param readTxtFilesCurr
	 *            現在のTIN(.txt)
	 * @param readTxtFilesPast
	 *            過去のTIN(.txt)
	 * @param rect2d
	 *            ２次元矩形
	 * @param checkInfo0
	 *            確認情報ペイン０
	 * @param checkInfo1
	 *            確認情報ペイン１
	 * @param rect3d
	 *            ３次元矩形
	 */
	private void process02(File[] readTxtFilesCurr, File[] readTxtFilesPast, Rect2d rect2d, CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect3d) {

		/**
		 * 計測状況の文字列
		 */
		measureString0 = "現在のTIN(.txt)をリード " + readTxtFilesCurr[0].getParentFile().getAbsolutePath();

		// Only triangles inside rect2d are loaded; the progress text built above uses the parent
		// folder of the first file, so the file array must not be empty.
		TriPointTile triPointTileCurr = TriPointTileUtil.readTinTxtInRectangle(readTxtFilesCurr, rect2d, appMediator.getLandFrame(), landReport);

		// A null tile means no triangles fell in the rectangle; the current TIN is read first, so
		// a failure here skips reading the past TIN altogether.
		if (triPointTileCurr == null) {
			landReport.report(Reportable.WARNING, "指定された矩形範囲内に、現在のTINの三角ポリゴンがありません");
			return;
		}

		/**
		 * 計測状況の文字列
		 */
		measureString0 = "過去のTIN(.txt)をリード " + readTxtFilesPast[0].getParentFile().getAbsolutePath();

		TriPointTile triPointTilePast = TriPointTileUtil.readTinTxtInRectangle(readTxtFilesPast, rect2d, appMediator.getLandFrame(), landReport);

		if (triPointTilePast == null) {
			landReport.report(Reportable.WARNING, "指定された矩形範囲内に、過去のTINの三角ポリゴンがありません");
			return;
		}

		landReport.report(Reportable.REPORT, "矩形範囲内の現在のTINのポリゴン数 = " + Fmt.insertComma(triPointTileCurr.size()));
		landReport.report(Reportable.REPORT, "矩形範囲内の過去のTINのポリゴン数 = " + Fmt.insertComma(triPointTilePast.size()));

		// Both tiles are known to be non-null from here on, which process03 and the later steps
		// rely on.
		process03(triPointTileCurr, triPointTilePast, rect2d, checkInfo0, checkInfo1, rect3d);
	}

	/**
	 * (1)格子点毎に（現在の標高－過去の標高）を求める<br>
	 * 
	 * (2)所定の厚さ以上の範囲を、堆積域・浸食域に区分する<br>
	 * 
	 * @param triPointTileCurr
	 *            現在のTIN(.txt)
	 * @param triPointTilePast
	 *            過去のTIN(.txt)
	 * @param rect2d
	 *            ２次元矩形
	 * @param checkInfo0
	 *            確認情報ペイン０
	 * @param checkInfo1
	 *            確認情報ペイン１
	 * @param rect3d
	 *            ３次元矩形
	 */
	private void process03(
			TriPointTile triPointTileCurr,
			TriPointTile triPointTilePast,
			Rect2d rect2d,
			CheckInfo checkInfo0,
			CheckInfo checkInfo1,
			Rect3d rect3d) {

		/**
		 * 堆積・浸食の厚さ・深さ
		 */
		double minusOrPlusThickness = tinTxtToDiffTxt0Dialog.getThickness();

		/**
		 * 格子のサンプリングピッチ
		 */
		double samplingPitch = tinTxtToDiffTxt0Dialog.getSamplingPitch();

		/**
		 * 堆積の格子点
		 */
		RectGridXY rectGridXYPlus = new RectGridXY(
				rect2d.minX, rect2d.minY,
				rect2d.maxX, rect2d.maxY, samplingPitch, false);

		/**
		 * 浸食の格子点
		 */
		RectGridXY rectGridXYMinus = new RectGridXY(
				rect2d.minX, rect2d.minY,
				rect2d.maxX, rect2d.maxY, samplingPitch, false);

		/**
		 * 現在の標高
		 */
		Point3d pointCurr = new Point3d();

		/**
		 * 過去の標高
		 */
		Point3d pointPast = new Point3d();

		// countPlus and countMinus number the check-pane entries for deposition and erosion
		// separately, each starting from 1.
		int countPlus = 0;
		int countMinus = 0;
		int count;

		/**
		 * 計測状況の文字列
		 */
		measureString0 = "標高差を取得";

		// Row count used only for the progress display; e.g. height 10 with pitch 2 gives 5,
		// though the loop visits 6 rows (y=0,2,…,10), because it stops only once y exceeds maxY.
		int totalCount2 = (int) ((rect2d.maxY - rect2d.minY) / samplingPitch);

		// The bound of 1000000 is only a hard cap; the loop really ends at the break below, once a
		// row passes maxY.
		for (int yy = 0; yy < 1000000; yy++) {
			measureCountCurrent = yy;
			measureCountAll = totalCount2;
			double yPoint = rect2d.minY + samplingPitch * yy;
			if (yPoint > rect2d.maxY) {
				break;
			}
			for (int xx = 0; xx < 1000000; xx++) {
				double xPoint = rect2d.minX + samplingPitch * xx;
				if (xPoint > rect2d.maxX) {
					break;
				}
				pointCurr.x = xPoint;
				pointCurr.y = yPoint;

				pointPast.x = xPoint;
				pointPast.y = yPoint;

				// getElevationOnTin fills the point's z when the XY lies on that TIN and returns
				// whether it did, so pointCurr.z and pointPast.z are valid only when their flags
				// are true.
				boolean isElevationOnTinCurr = triPointTileCurr.getElevationOnTin(pointCurr);
				boolean isElevationOnTinPast = triPointTilePast.getElevationOnTin(pointPast);

				// A difference is judged only where both surfaces cover the grid point; points
				// covered by just one surface still widen rect3d below.
				if (isElevationOnTinCurr && isElevationOnTinPast) {

					// Example with thickness 0.5: current 10.8 and past 10.0 give +0.8, which
					// counts as deposition; 9.3 and 10.0 give -0.7, which counts as erosion; a
					// difference of +0.2 is recorded as neither.
					double difHeight = pointCurr.z - pointPast.z;

					// 現在－過去で「ｘｘメートル」以上の差があれば
					if (difHeight >= minusOrPlusThickness) {

						// The deposition grid stores the current (higher) elevation, so its
						// triangulation later forms the top of the deposit.
						rectGridXYPlus.addPoint(xPoint, yPoint, pointCurr.z, null);

						/**
						 * 確認用線分
						 */
						Point3d pointCurrTmp = (Point3d) pointPast.clone();

						// A vertical two-point line from the past height up to the current height,
						// shown in pane 1 so each deposition sample can be checked.
						Polyline3d poly3d = new Polyline3d(2);
						poly3d.add(
								pointCurrTmp.x,
								pointCurrTmp.y,
								pointPast.z);
						poly3d.add(
								pointCurrTmp.x,
								pointCurrTmp.y,
								pointCurr.z);
						countPlus++;
						count = countPlus;

						// Deposition samples go to checkInfo1 and erosion samples to checkInfo0,
						// which keeps the two kinds apart in the check panes.
						checkInfo1.addInfo(
								count, NAME_PLUS_MINUS_PLUS,
								poly3d, pointCurrTmp, poly3d);
					} else if (difHeight <= -1d * minusOrPlusThickness) {

						// The erosion grid stores the past (higher) elevation, so its top surface
						// is the ground as it was before erosion.
						rectGridXYMinus.addPoint(xPoint, yPoint, pointPast.z, null);

						/**
						 * 確認用線分
						 */
						Point3d pointCurrTmp = (Point3d) pointCurr.clone();

						Polyline3d poly3d = new Polyline3d(2);
						poly3d.add(
								pointCurrTmp.x,
								pointCurrTmp.y,
								pointCurr.z);
						poly3d.add(
								pointCurrTmp.x,
								pointCurrTmp.y,
								pointPast.z);

						countMinus++;
						count = countMinus;

						// checkInfo0 is used here without a null check, unlike in process01.
						checkInfo0.addInfo(
								count, NAME_PLUS_MINUS_MINUS,
								poly3d, pointCurrTmp, poly3d);
					}
				}

				// rect3d grows with every elevation found on either TIN, so it covers both
				// surfaces across the sampled region.
				if (isElevationOnTinCurr) {
					// ３次元矩形を広げる
					rect3d.expand(pointCurr);
				}
				if (isElevationOnTinPast) {
					// ３次元矩形を広げる
					rect3d.expand(pointPast);
				}
			}
		}

		// 格子点WindowやTIN(.txt)ファイルに保存
		process04(triPointTileCurr, triPointTilePast, rectGridXYPlus, rectGridXYMinus, rect2d, checkInfo0, checkInfo1);
	}

	/**
	 * PolygonOutsideを作成<br>
	 * 格子点WindowやTIN(.txt)ファイルに保存<br>
	 * 
	 * @param triPointTileCurr
	 *            現在のTIN(.txt)
	 * @param triPointTilePast
	 *            過去のTIN(.txt)
	 * @param rectGridXYPlus
	 *            堆積
	 * @param rectGridXYMinus
	 *            浸食
	 * @param rect2d
	 *            ２次元矩形
	 * @param checkInfo0
	 *            確認情報ペイン０
	 * @param checkInfo1
	 *            確認情報ペイン１
	 */
	private void process04(
			TriPointTile triPointTileCurr,
			TriPointTile triPointTilePast,
			RectGridXY rectGridXYPlus,
			RectGridXY rectGridXYMinus,
			Rect2d rect2d,
			CheckInfo checkInfo0,
			CheckInfo checkInfo1) {

		/**
		 * 堆積域のポリゴン
		 */
		PolygonOutside[] polygonOutsidePlus;

		/**
		 * 浸食域のポリゴン
		 */
		PolygonOutside[] polygonOutsideMinus;

		/**
		 * 堆積域のポリゴンを作成
		 */
		polygonOutsidePlus = process10CreatePolygonOutside(rectGridXYPlus, checkInfo0, checkInfo1);

		/**
		 * 浸食域のポリゴンを作成
		 */
		polygonOutsideMinus = process10CreatePolygonOutside(rectGridXYMinus, checkInfo0, checkInfo1);

		// Outlines are ordered largest first by process10CreatePolygonOutside, so the shapefile
		// IDs 1, 2, … follow decreasing area.
		if (polygonOutsidePlus != null) {
			// ＳＨＰファイルに保存
			saveShpFile(true, polygonOutsidePlus);
		}

		if (polygonOutsideMinus != null) {
			// ＳＨＰファイルに保存
			saveShpFile(false, polygonOutsideMinus);
		}

		// Collects one DataSet per part that produced an upper surface; the lower surfaces are
		// built only after every part is collected.
		ArrayList arrayList = new ArrayList(10);

		/**
		 * 上側のTIN(.txt)をつくる
		 */
		if (polygonOutsidePlus != null) {
			/**
			 * 「現在」「堆積」のパート数
			 */
			int countParts = tinTxtToDiffTxt0Dialog.getPartCountCurr();

			// Only the largest countParts outlines are processed; e.g. a part count of 3 with 5
			// deposition outlines handles the three biggest and ignores the two smallest.
			for (int ii = 0; ii < countParts; ii++) {

				// Fewer outlines than requested parts simply ends the loop early.
				if (ii >= polygonOutsidePlus.length) {
					break;
				}

				/**
				 * 格子点のTINをつくる
				 */
				TriPointTile tilePlus = process20CreateTin(rectGridXYPlus, polygonOutsidePlus[ii]);

				if (tilePlus != null) {
					/**
					 * 上面のポリゴンをつくる
					 */
					TriPoint[] triPointPlusUpper = process30CreateUpper(tilePlus, checkInfo0);

					/**
					 * 上面のTIN(.txt)に保存
					 */
					if (triPointPlusUpper != null) {
						// 上面のTIN(.txt)保存
						saveTinFile(NAME_PLUS_MINUS_PLUS + NAME_UPPER, ii + 1, triPointPlusUpper, TYPE_PLUS_MINUS_BASE);

						// The DataSet constructor also builds the outline lookup for this upper
						// surface, which process40CreateUnder and process05 need later.
						arrayList.add(new DataSet(TYPE_PLUS_MINUS_PLAS, NAME_PLUS_MINUS_PLUS + Fmt.fmtZero(ii + 1, 2), triPointPlusUpper));
					}
				}
			}
		}

		if (polygonOutsideMinus != null) {

			/**
			 * 「過去」「浸食」のパート数
			 */
			int countParts = tinTxtToDiffTxt0Dialog.getPartCountPast();

			// Erosion parts use their own part count, taken from the past-side setting,
			// independent of the deposition count.
			for (int nn = 0; nn < countParts; nn++) {

				if (nn >= polygonOutsideMinus.length) {
					break;
				}

				/**
				 * 格子点のTINをつくる
				 */
				TriPointTile tileMinus = process20CreateTin(rectGridXYMinus, polygonOutsideMinus[nn]);

				if (tileMinus != null) {

					/**
					 * 上面のポリゴンをつくる
					 */
					TriPoint[] triPointMinusUpper = process30CreateUpper(tileMinus, checkInfo0);

					/**
					 * 上面のTIN(.txt)に保存
					 */
					if (triPointMinusUpper != null) {
						// 上面のTIN(.txt)保存
						saveTinFile(NAME_PLUS_MINUS_MINUS + NAME_UPPER, nn + 1, triPointMinusUpper, TYPE_PLUS_MINUS_BASE);

						arrayList.add(new DataSet(TYPE_PLUS_MINUS_MINUS, NAME_PLUS_MINUS_MINUS + Fmt.fmtZero(nn + 1, 2), triPointMinusUpper));
					}
				}
			}
		}

		// With no parts at all there is nothing to give a lower surface to, so no base surface is
		// produced either.
		if (arrayList.isEmpty()) {
			return;
		}

		Object[] objectList = arrayList.toArray();

		DataSet[] dataSet = new DataSet[objectList.length];
		System.arraycopy(objectList, 0, dataSet, 0, objectList.length);

		/**
		 * 下側のTIN(.txt)をつくる
		 */
		int waterCount = 0;
		int fireCount = 0;
		int count;

		// Lower files are numbered by a separate counter per type in list order; deposition parts
		// were added first, so each type's numbering starts at 1.
		for (int ii = 0; ii < dataSet.length; ii++) {

			// A deposit's bottom is the past ground and an eroded area's bottom is the current
			// ground, so the reference TIN is picked by part type.
			process40CreateUnder(dataSet[ii], (dataSet[ii].partType == TYPE_PLUS_MINUS_PLAS) ? triPointTilePast : triPointTileCurr);

			// The counter for the current type is increased and copied into count, which numbers
			// both the lower file and the shell file of this part.
			if (dataSet[ii].partType == TYPE_PLUS_MINUS_PLAS) {
				waterCount++;
				count = waterCount;
			} else {
				fireCount++;
				count = fireCount;
			}

			/**
			 * 下面のTIN(.txt)に保存
			 */
			saveTinFile(
					((dataSet[ii].partType == TYPE_PLUS_MINUS_PLAS) ? NAME_PLUS_MINUS_PLUS : NAME_PLUS_MINUS_MINUS) + NAME_UNDER,
					count,
					dataSet[ii].triPointLower,
					TYPE_PLUS_MINUS_BASE);

			// Only valid after process40CreateUnder has set the lower surface; it joins the upper
			// surface and the reversed lower surface into one shell.
			TriPoint[] triPointBoth = dataSet[ii].getBothTriPoint();

			/**
			 * 上下面のTIN(.txt)に保存
			 */
			saveTinFile(
					((dataSet[ii].partType == TYPE_PLUS_MINUS_PLAS) ? NAME_PLUS_MINUS_PLUS : NAME_PLUS_MINUS_MINUS) + NAME_BOTH,
					count,
					triPointBoth,
					TYPE_PLUS_MINUS_PLAS);

		}

		// 基盤のTIN(.txt)を作成
		process05(triPointTileCurr, dataSet, rect2d);

	}

	/**
	 * 格子ピッチ間隔の標高から基盤のTINを作成
	 * 
	 * @param triPointTileCurr
	 *            現在のTIN(.txt)
	 * @param dataSet
	 *            パートのデータセットの配列
	 * @param rect2d
	 *            ２次元矩形
	 */
	private void process05(TriPointTile triPointTileCurr, DataSet[] dataSet, Rect2d rect2d) {

		// A missing lower tile is only logged; process05 still dereferences it in its grid loop.
		for (int jj = 0; jj < dataSet.length; jj++) {

			if (dataSet[jj].triPointTileLower == null) {
				ErrorLog.println("TINTxtToDiffTxt0Action::process05 dataSet.triPointTileLower is null ii=" + jj);
			}
		}

		double sampling;
		sampling = tinTxtToDiffTxt0Dialog.getSamplingPitch();

		/**
		 * 格子点Window
		 */
		RectGridXY rectGridXYBase = new RectGridXY(rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY, sampling, false);

		Point3d point00 = new Point3d();

		/**
		 * 計測状況の文字列
		 */
		measureString0 = "基底を作成";

		// Same row count and loop shape as in process03, so the base grid samples exactly the same
		// grid points.
		int totalCount2 = (int) ((rect2d.maxY - rect2d.minY) / sampling);

		// For each grid point the elevation is taken from the first part's lower surface that
		// covers it, and otherwise from the current TIN.
		for (int yy = 0; yy < 1000000; yy++) {
			measureCountCurrent = yy;
			measureCountAll = totalCount2;
			double yPoint = rect2d.minY + sampling * yy;
			if (yPoint > rect2d.maxY) {
				break;
			}
			for (int xx = 0; xx < 1000000; xx++) {
				double xPoint = rect2d.minX + sampling * xx;
				if (xPoint > rect2d.maxX) {
					break;
				}
				point00.x = xPoint;
				point00.y = yPoint;

				/**
				 * 堆積や浸食の上面の外周線上にある場合
				 */
				boolean isInGrid = false;

				// A point on any part's upper outline is excluded from the lower-surface lookup;
				// it falls through to the current TIN, where the part meets the ground.
				for (int jj = 0; jj < dataSet.length; jj++) {
					if (dataSet[jj].checkSetmentTileUpper.isOnSegment(xPoint, yPoint)) {
						isInGrid = true;
					}
				}

				/**
				 * 標高が求められたかどうか
				 */
				boolean isRatio = false;

				// The first lower surface that covers the point wins, so where parts overlap the
				// earlier entry in dataSet decides the height.
				if (!isInGrid) {
					for (int jj = 0; jj < dataSet.length; jj++) {

						/**
						 * 下面のTINから標高を求める
						 */
						if (dataSet[jj].triPointTileLower.getElevationOnTin(point00)) {
							isRatio = true;
							break;
						}
					}
				}

				/**
				 * 現在のTINからの補完
				 */
				if (!isRatio) {
					// Points that no lower surface covers take the current surface, so outside
					// every part the base follows today's ground.
					if (triPointTileCurr.getElevationOnTin(point00)) {
						isRatio = true;
					}
				}

				/**
				 * 標高を求める
				 */
				if (isRatio) {
					/**
					 * Pointを格子点GridXYに登録
					 */
					rectGridXYBase.addPoint(
							point00.x,
							point00.y,
							point00.z,
							null);
				} else {
					// 範囲外
					Chk.wrt("TINTxtToDiffTxt0Action::process05 no elevation xx=" + xx + " yy=" + yy);
				}

			}
		}

		// A null point list means no grid point received an elevation, and then no base surface is
		// written.
		Point3s[] point3s = rectGridXYBase.getPoint3s();

		if (point3s == null) {
			ErrorLog.println("TINTxtToDiffTxt0Action::process05　null point3s");

			return;
		}

		/**
		 * TIN(.txt)を作成
		 */
		TriPointTile triPointTileBase = TINUtil.createPointTIN(point3s, null);

		// The base surface is saved as a single part numbered 1 in the TYPE_PLUS_MINUS_BASE
		// folder.
		saveTinFile(NAME_PLUS_MINUS_BASE + NAME_UPPER, 1, triPointTileBase.getTriPointArray(), TYPE_PLUS_MINUS_BASE);

		// process06 turns this surface into a closed solid by adding a flat bottom and side walls.
		process06(triPointTileBase);
	}

	/**
	 * 基盤のTIN下側を作成
	 * 
	 * @param triPointTileBase
	 *            基盤のTIN
	 */
	private void process06(TriPointTile triPointTileBase) {

		// The side walls need exactly one outer outline; zero outlines or several outlines end the
		// step with only a log entry.
		PolygonOutside[] polygonOutsideUpper = TriPointTileUtil.createPolygonOutsie(triPointTileBase);
		if (polygonOutsideUpper == null || polygonOutsideUpper.length == 0) {
			ErrorLog.println("TINTxtToDiffTxt0Action::process06 null polygonOutsideUpper");
			return;
		}
		if (polygonOutsideUpper.length != 1) {
			ErrorLog.println("TINTxtToDiffTxt0Action::process06 not one polygonOutsideUpper.length = " + polygonOutsideUpper.length);
			return;
		}

		CheckSegmentTile checkSetmentTileUpper = CheckSegmentTileUtil.createCheckSegmentTile(polygonOutsideUpper[0]);

		/**
		 * ダイアログで指定された基礎部分の最小の厚さ(メートル)
		 */
		double baseThickness = tinTxtToDiffTxt0Dialog.getBaseThickness();

		// The base thickness is at least 1; e.g. minimum Z 12.5 with an entered thickness of 0.5
		// gives a bottom at 12.5 - 1 = 11.5.
		if (baseThickness < 1d) {
			baseThickness = 1d;
		}

		TriPoint[] triPointArray = triPointTileBase.getTriPointArray();

		// Capacity for the top triangles plus up to one bottom triangle and two side triangles per
		// top triangle.
		ArrayList arrayListBoth = new ArrayList(triPointArray.length * 3);

		// 既存分は上面
		for (int ii = 0; ii < triPointArray.length; ii++) {
			arrayListBoth.add(triPointArray[ii]);
		}

		// 基底面 = 最低点標高 - 基礎部分の最小の厚さ
		Rect3d rect3dBase = new Rect3d();
		rect3dBase.expand(triPointArray);

		// The flat bottom lies baseThickness below the lowest vertex of the whole base surface, so
		// no top point is ever below it.
		double zBase = rect3dBase.minZ - baseThickness;

		landReport.report(Reportable.REPORT, "範囲内のTINの最低Z値 =" + Fmt.fmt(rect3dBase.minZ, 3));
		landReport.report(Reportable.REPORT, "ダイアログで指定された基礎部分の最小の厚さ(メートル) = " + Fmt.fmt(baseThickness, 3));
		landReport.report(Reportable.REPORT, "基底のZ値 = " + Fmt.fmt(zBase, 3));

		appMediator.showReportLastRow();

		Point3d[] point3dApex = new Point3d[3];
		Point3d[] point3dBase = new Point3d[3];

		// Each top triangle yields a copy dropped to zBase, and each of its edges that lies on the
		// outer outline yields a side wall.
		for (int ii = 0; ii < triPointArray.length; ii++) {

			point3dApex[0] = triPointArray[ii].apex0;
			point3dApex[1] = triPointArray[ii].apex1;
			point3dApex[2] = triPointArray[ii].apex2;

			for (int kk = 0; kk < 3; kk++) {
				// Clones are needed because changing z on the shared apex objects would also
				// flatten the top surface.
				point3dBase[kk] = (Point3d) point3dApex[kk].clone();
				point3dBase[kk].z = zBase;
			}

			/**
			 * 基底面の３角ポリゴンを裏向きに追加
			 */
			arrayListBoth.add(
					new TriPoint(
							point3dBase[0],
							point3dBase[2],
							point3dBase[1]));

			/**
			 * (1)外周線上の辺から基底面までの側面の３角ポリゴン
			 */
			for (int jj = 0; jj < 3; jj++) {

				// Edge jj runs from vertex jj to vertex bb, wrapping around, so the edges are 0→1,
				// 1→2 and 2→0.
				int bb = jj + 1;
				if (bb > 2) {
					bb = 0;
				}

				// A wall is added only when both ends of the edge are on the outline; an inner
				// edge would place a wall inside the solid.
				if (!checkSetmentTileUpper.isOnSegment(point3dApex[jj].x, point3dApex[jj].y) || !checkSetmentTileUpper.isOnSegment(point3dApex[bb].x, point3dApex[bb].y)) {
					continue;
				}

				// Each wall is a quad (bottom jj, bottom bb, top bb, top jj) split along the
				// diagonal from bottom jj to top bb into two triangles.
				arrayListBoth.add(
						new TriPoint(
								new Point3d(point3dBase[jj].x, point3dBase[jj].y, point3dBase[jj].z),
								new Point3d(point3dBase[bb].x, point3dBase[bb].y, point3dBase[bb].z),
								new Point3d(point3dApex[bb].x, point3dApex[bb].y, point3dApex[bb].z)));

				/**
				 * (2)側面の残りの３角ポリゴン
				 */
				arrayListBoth.add(
						new TriPoint(
								new Point3d(point3dBase[jj].x, point3dBase[jj].y, point3dBase[jj].z),
								new Point3d(point3dApex[bb].x, point3dApex[bb].y, point3dApex[bb].z),
								new Point3d(point3dApex[jj].x, point3dApex[jj].y, point3dApex[jj].z)));

			}
		}

		Object[] objectBoth = arrayListBoth.toArray();

		TriPoint[] triPoinBothside = new TriPoint[objectBoth.length];
		System.arraycopy(objectBoth, 0, triPoinBothside, 0, objectBoth.length);

		Chk.wrt("TINTxtToDiffTxt0Action::process06 triPoint " + triPointArray.length + " -> " + triPoinBothside.length);

		// A non-zero save type sends the closed solid to the shell folder, apart from the open
		// upper surface.
		saveTinFile(NAME_PLUS_MINUS_BASE + NAME_BOTH, 1, triPoinBothside, TYPE_PLUS_MINUS_PLAS);
	}

	/**
	 * 格子点をポリゴンに作成
	 * 
	 * @param gridXY
	 *            格子点
	 * @param checkInfo0
	 *            チェック情報０
	 * @param checkInfo1
	 *            チェック情報１
	 * @return ポリゴンの配列
	 */
	private PolygonOutside[] process10CreatePolygonOutside(
			RectGridXY gridXY,
			CheckInfo checkInfo0,
			CheckInfo checkInfo1) {

		// 格子点WindowのRect2d
		Rect2d rect2d = (Rect2d) gridXY.getRect2d().clone();

		// 格子点数（Ｘ）
		int countX = gridXY.getNumberX();
		// The network is sized for one node per grid point, countX*countY.
		int countY = gridXY.getNumberY();

		// 格子点WindowのRect2dと格子点数（Ｘ）＊格子点数（Ｙ）からネットワークを作成
		NetWork netWork = new NetWork(rect2d, countX * countY);

		// 値が-999では無い格子点の間をリンクで接続
		gridXY.processBoundary0(-999d, netWork);

		// No links means no grid point was filled, for example when no sample passed the thickness
		// threshold, so there is nothing to outline.
		int countLink = netWork.getLinkCount();
		Chk.wrt("TINTxtToDiffTxt0Action::process10CreatePolygonOutside countLink = " + countLink);

		if (countLink == 0) {
			ErrorLog.println("TINTxtToDiffTxt0Action::process10CreatePolygonOutside netWork zero link size");
			return null;
		}

		/**
		 * ポリゴンを作成
		 */
		netWork.createPolygon(false, null, "");

		/**
		 * NetPolygonを取得
		 */
		NetPolygon[] netPolygon = netWork.getNetPolygon();
		// Closed outlines are shown in pane 1 and open ones in pane 0, which makes unclosed
		// boundaries easy to spot.
		if (netPolygon == null) {
			ErrorLog.println("TINTxtToDiffTxt0Action::process10CreatePolygonOutside null netPath");
			return null;
		}

		Chk.wrt("TINTxtToDiffTxt0Action::process10CreatePolygonOutside netPolygon.length = " + netPolygon.length);

		// Polyline3dの配列
		Polyline3d[] polyline3d0 = new Polyline3d[netPolygon.length];

		for (int ii = 0; ii < netPolygon.length; ii++) {
			polyline3d0[ii] = netPolygon[ii].createPolyline3d();
		}

		// Check-pane numbering restarts on every call, so deposition and erosion outlines are both
		// numbered from 1.
		consecutiveChecked = 0;
		consecutiveConfirm = 0;

		// ポリゴンを表示
		for (int ii = 0; ii < polyline3d0.length; ii++) {

			Polyline3d poly3d = ((Polyline3d) polyline3d0[ii].clone());

			// 始点
			Point3d measurePoint3d = poly3d.getFirstPoint();

			if (poly3d.isClosed()) {
				checkInfo1.addInfo(
						++consecutiveConfirm, "ポリライン",
						poly3d, measurePoint3d, poly3d);
			} else {
				checkInfo0.addInfo(
						++consecutiveConfirm, "ポリライン",
						poly3d, measurePoint3d, poly3d);
			}
		}

		/**
		 * ポリラインから外周ポリゴンを作成
		 */
		PolygonOutside[] polygonOutside = PolygonCheckerUtil.createPolylgonOutside(polyline3d0);

		// polygonOutside is used here without a null check, unlike in process30CreateUpper.
		Chk.wrt("TINTxtToDiffTxt0Action::process10CreatePolygonOutside polygonOutside.length = " + polygonOutside.length);

		// Keys are negated areas, so ascending order gives the largest area first; e.g. areas 5
		// and 20 become -5 and -20, which sort as 20 then 5.
		SortDouble[] sortDouble = new SortDouble[polygonOutside.length];
		for (int ii = 0; ii < polygonOutside.length; ii++) {

			double area = polygonOutside[ii].getArea();

			// 降順 マイナス
			sortDouble[ii] = new SortDouble(-1 * area, polygonOutside[ii]);
		}

		// 面積の降順に並び替え
		Arrays.sort(sortDouble);

		// The array is refilled in place in the sorted order and then returned.
		for (int ii = 0; ii < polygonOutside.length; ii++) {

			polygonOutside[ii] = (PolygonOutside) sortDouble[ii].getObject();

		}

		return polygonOutside;
	}

	/**
	 * 格子点のTINをつくる
	 * 
	 * @param gridXY
	 *            格子点
	 * @param polygonOutside
	 *            ポリゴン
	 * @return 格子点のTIN
	 */
	private TriPointTile process20CreateTin(RectGridXY gridXY, PolygonOutside polygonOutside) {

		/**
		 * 格子ノードの配列
		 */
		Point3s[] nodes = gridXY.getPoint3s();

		// With no grid points at all no TIN can be made; process04 then skips this part.
		if (nodes == null) {
			return null;
		}

		ArrayList arrayList = new ArrayList(nodes.length);

		// The outline is triangulated only to test which grid nodes lie inside it.
		TriPointTile triPointTile = polygonOutside.createTriPointTile();

		for (int ii = 0; ii < nodes.length; ii++) {

			// Only nodes inside this outline are kept, so the TIN covers just this part and not
			// the other regions sharing the grid.
			if (triPointTile.isInTriangle(nodes[ii].x, nodes[ii].y)) {
				arrayList.add(nodes[ii]);
			}
		}

		// 点が無い場合はnullを返す
		if (arrayList.isEmpty()) {
			return null;
		}

		Object[] objectNormal = arrayList.toArray();

		Point3s[] point3sAry = new Point3s[objectNormal.length];
		System.arraycopy(objectNormal, 0, point3sAry, 0, objectNormal.length);

		// 格子ピッチの対角線より長い辺を持つ三角ポリゴンの削除
		double limitThreshold = tinTxtToDiffTxt0Dialog.getSamplingPitch() * Math.sqrt(2d) * 1.001d;

		// Triangles that bridge gaps are removed: with pitch 1 the limit is about 1.4156, just
		// over a cell diagonal, so edges of 2 or more are dropped.
		triPointTile = TriPointTileUtil.removeLongEdgeTriangle(TINUtil.createPointTIN(point3sAry, null), limitThreshold);

		return triPointTile;
	}

	/**
	 * 上面のポリゴンをつくる<br>
	 * 格子でつくられた無駄な３角ポリゴンを削除<br>
	 * 
	 * @param tile
	 *            TINの３角ポリゴンを格納したテーブル
	 * @param checkInfo
	 *            チェック情報
	 * @return TINの３角ポリゴンの配列
	 */
	final TriPoint[] process30CreateUpper(TriPointTile tile, CheckInfo checkInfo) {

		// Removes stray triangles: it keeps those whose centre lies in the largest outer outline,
		// then process31CreateUpper trims the rim repeatedly.
		TriPoint[] triPoint0 = tile.getTriPointArray();

		if (triPoint0 == null) {
			ErrorLog.println("TINTxtToDiffTxt0Action::process30CreateUpper null triPoint");
			return null;
		}

		/**
		 * TINの範囲
		 */
		Rect3d rect3d = tile.getRect3d();

		Rect2d rect2d = new Rect2d(
				rect3d.minX, rect3d.minY,
				rect3d.maxX, rect3d.maxY);

		// ネットワークを作成
		NetWork netWork = new NetWork(rect2d, triPoint0.length * 2);

		// The network takes every triangle so that createOutlinePolyline3d can trace the boundary
		// of the whole surface.
		for (int ii = 0; ii < triPoint0.length; ii++) {

			netWork.addTriangle(triPoint0[ii].apex0.x, triPoint0[ii].apex0.y, triPoint0[ii].apex0.z,
					triPoint0[ii].apex1.x, triPoint0[ii].apex1.y, triPoint0[ii].apex1.z,
					triPoint0[ii].apex2.x, triPoint0[ii].apex2.y, triPoint0[ii].apex2.z);
		}

		/**
		 * 外周のポリラインを作成
		 */
		Polyline3d[] polyline3d0 = netWork.createOutlinePolyline3d();
		// A missing outline or outline polygon ends this part with null, and process04 then saves
		// no upper surface for it.
		if (polyline3d0 == null) {
			ErrorLog.println("TINTxtToDiffTxt0Action::process30CreateUpper null polyline3d0");
			return null;
		}

		PolygonOutside[] polygonOutside = PolygonCheckerUtil.createPolylgonOutside(polyline3d0);

		if (polygonOutside == null) {
			ErrorLog.println("TINTxtToDiffTxt0Action::process30CreateUpper null polygonOutside");
			return null;
		}

		// 最大面積のポリゴンを判別
		PolygonOutside polygonOutsideMax = polygonOutside[0];
		// Linear scan for the largest area, as in process32CreateUpper; when areas are equal the
		// earlier polygon is kept.
		double area = polygonOutside[0].getArea();
		for (int ii = 1; ii < polygonOutside.length; ii++) {

			double areaNN = polygonOutside[ii].getArea();
			if (areaNN > area) {
				area = areaNN;
				polygonOutsideMax = polygonOutside[ii];
			}
		}

		// checkInfo may be null here, unlike in the grid steps, so the outline display is
		// optional.
		if (checkInfo != null) {
			Polyline3d poly3d = polygonOutsideMax.createPolyline3d();

			Point3d measurePoint3d = poly3d.getFirstPoint();
			checkInfo.addInfo(
					0, "process30CreateUpper polygon size=" + poly3d.size(),
					poly3d, measurePoint3d, poly3d);
		}

		Point3d point = new Point3d();

		// 中心点が最大面積のポリゴン内にある三角ポリゴンを残す
		ArrayList arrayList = new ArrayList(triPoint0.length);
		for (int ii = 0; ii < triPoint0.length; ii++) {

			triPoint0[ii].getCenter(point);

			// Testing the centre decides membership by the triangle's interior rather than by
			// vertices it may share with another patch.
			if (polygonOutsideMax.isInsideAngle(point.x, point.y, true)) {
				arrayList.add(triPoint0[ii]);
			}
		}

		// 点が無い場合はnullを返す
		if (arrayList.isEmpty()) {

			ErrorLog.println("TINTxtToDiffTxt0Action::process30CreateUpper empty arrayList");
			return null;
		}

		Object[] objectNormal = arrayList.toArray();

		TriPoint[] triPoint1 = new TriPoint[objectNormal.length];
		System.arraycopy(objectNormal, 0, triPoint1, 0, objectNormal.length);

		Chk.wrt("TINTxtToDiffTxt0Action::process30CreateUpper triPoint count " + triPoint0.length + " -> " + triPoint1.length);

		// The filtered triangles go through repeated rim trimming until the count stops changing.
		return process31CreateUpper(triPoint1, checkInfo);
	}

	/**
	 * 上面のポリゴンをつくる(本処理)
	 * 
	 * @param triPoint0
	 *            TINの３角ポリゴンの配列
	 * @param checkInfo
	 *            チェック情報
	 * @return 上面のポリゴンの配列
	 */
	final TriPoint[] process31CreateUpper(TriPoint[] triPoint0, CheckInfo checkInfo) {

		/**
		 * 上面のポリゴンの配列
		 */
		TriPoint[] triPoint1 = triPoint0;

		/**
		 * 三角ポリゴンの数が変化しなくなるまで繰り返す
		 */
		for (int ii = 0; ii < 1000; ii++) {

			// Each pass rebuilds the outline from the surviving triangles, so new rim triangles
			// exposed by the last pass are found in the next one.
			triPoint0 = process32CreateUpper(triPoint1, checkInfo);
			if (triPoint0 == null) {
				return null;
			}
			// An unchanged count means the surface is stable; e.g. 500 → 488 → 486 → 486 ends on
			// the third pass.
			if (triPoint0.length == triPoint1.length) {
				return triPoint0;
			}
			Chk.wrt("TINTxtToDiffTxt0Action::process31CreateUpper count " + triPoint1.length + " -> " +
					triPoint0.length
					+ " diff=" + (triPoint1.length - triPoint0.length));
			triPoint1 = triPoint0;
		}

		// After 1000 passes without settling, the last result is returned anyway and only a log
		// line records it.
		ErrorLog.println("TINTxtToDiffTxt0Action::process30CreateUpper process not yet finish");

		return triPoint1;
	}

	/**
	 * 上面のポリゴンをつくる(本処理)<br>
	 * 
	 * 孤立した三角ポリゴンを除去
	 * 
	 * @param triPoint0
	 *            ０番目のTINの３角ポリゴンの配列
	 * @param checkInfo
	 *            チェック情報
	 * @return 上面のポリゴンの配列
	 */
	final TriPoint[] process32CreateUpper(TriPoint[] triPoint0, CheckInfo checkInfo) {

		/**
		 * 三角ポリゴンの範囲
		 */
		Rect2d rect2d = new Rect2d();
		// The bounds are taken from the current triangle set because earlier passes may have
		// removed triangles.
		rect2d.expand(triPoint0);

		// ネットワークを作成
		NetWork netWork = new NetWork(rect2d, triPoint0.length * 2);

		for (int ii = 0; ii < triPoint0.length; ii++) {

			netWork.addTriangle(triPoint0[ii].apex0.x, triPoint0[ii].apex0.y, triPoint0[ii].apex0.z,
					triPoint0[ii].apex1.x, triPoint0[ii].apex1.y, triPoint0[ii].apex1.z,
					triPoint0[ii].apex2.x, triPoint0[ii].apex2.y, triPoint0[ii].apex2.z);
		}

		Polyline3d[] polyline3d0 = netWork.createOutlinePolyline3d();
		if (polyline3d0 == null) {
			ErrorLog.println("TINTxtToDiffTxt0Action::process30CreateUpper null polyline3d0");
			return null;
		}

		PolygonOutside[] polygonOutside0 = PolygonCheckerUtil.createPolylgonOutside(polyline3d0);
		if (polygonOutside0 == null) {
			ErrorLog.println("TINTxtToDiffTxt0Action::process32CreateUpper null polygonOutside");
			return null;
		}

		// The outline lookup is built from the largest patch only, so isOnSegment tests against
		// that patch's boundary alone.
		PolygonOutside polygonOutside = polygonOutside0[0];
		double area = polygonOutside0[0].getArea();
		// 最大面積のパッチを判別
		for (int ii = 1; ii < polygonOutside0.length; ii++) {

			double areaNN = polygonOutside0[ii].getArea();
			if (areaNN > area) {
				area = areaNN;
				polygonOutside = polygonOutside0[ii];
			}
		}

		// チェックセグメントタイルを作成
		CheckSegmentTile checkSetmentTileUpper = CheckSegmentTileUtil.createCheckSegmentTile(polygonOutside);

		/**
		 * 外周線上にある辺の中点の数
		 */
		int count = 0;

		Point3d point00 = new Point3d();

		/**
		 * 有効な三角ポリゴンの格納用リスト
		 */
		ArrayList arrayList = new ArrayList(triPoint0.length);

		for (int ii = 0; ii < triPoint0.length; ii++) {

			TriPoint triPoint = triPoint0[ii];

			// With several patches, triangles whose centre lies outside the largest are dropped; a
			// single patch skips this test.
			if (polygonOutside0.length > 1) {
				triPoint.getCenter(point00);

				if (!polygonOutside.isInsideAngle(point00.x, point00.y, false)) {
					continue;
				}
			}

			/**
			 * 孤立部分の除去
			 */
			boolean isOnSegmentAB = false;
			// An edge counts as outer when its midpoint lies on the outline; testing the midpoint
			// rather than both ends avoids flagging inner edges whose two ends happen to touch the
			// rim.
			boolean isOnSegmentBC = false;
			boolean isOnSegmentCA = false;

			// AB
			double xx = (triPoint.apex0.x + triPoint.apex1.x) / 2d;
			double yy = (triPoint.apex0.y + triPoint.apex1.y) / 2d;
			if (checkSetmentTileUpper.isOnSegment(xx, yy)) {
				isOnSegmentAB = true;
			}

			// BC
			xx = (triPoint.apex1.x + triPoint.apex2.x) / 2d;
			yy = (triPoint.apex1.y + triPoint.apex2.y) / 2d;
			if (checkSetmentTileUpper.isOnSegment(xx, yy)) {
				isOnSegmentBC = true;
			}

			// CA
			xx = (triPoint.apex2.x + triPoint.apex0.x) / 2d;
			yy = (triPoint.apex2.y + triPoint.apex0.y) / 2d;
			if (checkSetmentTileUpper.isOnSegment(xx, yy)) {
				isOnSegmentCA = true;
			}

			/**
			 * 二辺以上の中点が外周線上にある三角ポリゴンは除外
			 */
			count = 0;

			if (isOnSegmentAB) {
				count++;
			}

			if (isOnSegmentBC) {
				count++;
			}

			if (isOnSegmentCA) {
				count++;
			}

			// A triangle with two or three edges on the rim sticks out as a spike or stands alone,
			// so only triangles with at most one outer edge are kept.
			if (count < 2) {
				arrayList.add(triPoint0[ii]);
			}
		}

		// An empty result becomes null, which process31CreateUpper passes straight back to
		// process30CreateUpper.
		if (arrayList.isEmpty()) {
			ErrorLog.println("TINTxtToDiffTxt0Action::process32CreateUpper empty arrayList");
			return null;
		}

		Object[] objectNormal = arrayList.toArray();

		TriPoint[] triPoint1 = new TriPoint[objectNormal.length];
		System.arraycopy(objectNormal, 0, triPoint1, 0, objectNormal.length);

		return triPoint1;
	}

	/**
	 * 下側のTINをつくる
	 * 
	 * @param dataSet
	 *            パートのデータセット
	 * @param triPointTilePastOrCurr
	 *            過去か現在のTIN
	 */
	private void process40CreateUnder(
			DataSet dataSet,
			TriPointTile triPointTilePastOrCurr) {

		CheckSegmentTile checkSetmentTileUpper = dataSet.checkSetmentTileUpper;

		// Null here means the DataSet constructor found no outline; the part then has no lower
		// surface, and getBothTriPoint and process05 would fail on it.
		if (checkSetmentTileUpper == null) {
			ErrorLog.println("TINTxtToDiffTxt0Action::process40CreateUnder null dataSet.checkSetmentTileUpper");
			return;
		}

		TriPoint[] triPoinBothside = new TriPoint[dataSet.triPointUpper.length];

		Point3d point3d0, point3d1, point3d2;

		// Each lower triangle mirrors an upper triangle on cloned vertices, so the upper surface
		// is never changed.
		for (int ii = 0; ii < triPoinBothside.length; ii++) {

			point3d0 = (Point3d) dataSet.triPointUpper[ii].apex0.clone();
			point3d1 = (Point3d) dataSet.triPointUpper[ii].apex1.clone();
			point3d2 = (Point3d) dataSet.triPointUpper[ii].apex2.clone();

			// 外周線上にない頂点は、過去か現在のTINの標高にする
			if (!checkSetmentTileUpper.isOnSegment(point3d0.x, point3d0.y)) {
				// Only inner vertices take the reference TIN height; rim vertices keep the upper
				// height, so top and bottom meet along the outline and close the shell.
				triPointTilePastOrCurr.getElevationOnTin(point3d0);
			}
			if (!checkSetmentTileUpper.isOnSegment(point3d1.x, point3d1.y)) {
				triPointTilePastOrCurr.getElevationOnTin(point3d1);
			}
			if (!checkSetmentTileUpper.isOnSegment(point3d2.x, point3d2.y)) {
				triPointTilePastOrCurr.getElevationOnTin(point3d2);
			}

			// Vertex order is kept the same as the upper triangle here; getBothTriPoint reverses
			// it later.
			triPoinBothside[ii] = new TriPoint(
					point3d0, point3d1, point3d2);
		}

		// This also builds triPointTileLower, which process05 queries for elevations.
		dataSet.setTriPointLowter(triPoinBothside);

		Chk.wrt("TINTxtToDiffTxt0Action::process40CreateUnder set triPointLower size = " + dataSet.triPointLower.length);

	}

	/**
	 * ＳＨＰファイルに保存
	 * 
	 * @param byPlus
	 *            堆積の場合はtrue、浸食の場合はfalse
	 * @param polygonOutside
	 *            外部ポリゴンの配列
	 */
	private void saveShpFile(
			boolean byPlus,
			PolygonOutside[] polygonOutside) {

		/**
		 * ＳＨＰファイル出力のフォルダー
		 */
		String folderName = tinTxtToDiffTxt0Dialog.getSaveShp();

		// An empty shapefile folder setting means no shapefile is wanted and is skipped without a
		// warning.
		if (folderName == null || folderName.length() == 0) {
			return;
		}

		/**
		 * ＳＨＰファイル出力のフォルダー
		 */
		File folder = new File(folderName);

		if (!folder.exists()) {
			landReport.report(Reportable.WARNING, "シェープファイル出力フォルダ「" + folder.getAbsolutePath() + "」がありません");
			return;
		}

		String fileName;

		// Deposition and erosion each overwrite a single fixed file name inside the folder.
		fileName = (byPlus ? "現在(堆積)" : "過去(浸食)");

		/**
		 * シェープファイル
		 */
		File filePoly = new File(folder, fileName + ".shp");

		String[] fieldName;
		char[] fieldType;
		int[] fieldLength;
		int[] fieldDecimal;

		int[] fieldTypeInteger = null;
		int[] fieldLengthInteger = null;

		// Two attribute fields: ID as a number with width 8 and 0 decimals, and area as a number
		// with width 12 and 3 decimals.
		fieldName = new String[2];
		fieldType = new char[2];
		fieldLength = new int[2];
		fieldDecimal = new int[2];

		int count = 0;
		fieldName[count] = "ID";
		fieldType[count] = 'N';
		fieldLength[count] = 8;
		fieldDecimal[count] = 0;

		count++;
		fieldName[count] = "面積";
		fieldType[count] = 'N';
		fieldLength[count] = 12;
		fieldDecimal[count] = 3;

		SHPData shpDataPolyLine = new SHPData(
				15,
				filePoly.getName(),
				filePoly.getAbsolutePath(),
				fieldName, fieldType,
				fieldLength, fieldDecimal,
				fieldTypeInteger, fieldLengthInteger,
				landReport);

		// The data must be made editable before records are created and added.
		shpDataPolyLine.setEditable();

		for (int ii = 0; ii < polygonOutside.length; ii++) {

			// ＳＨＰレコードを作成
			SHPRecord shpRecord = shpDataPolyLine.createNewRecord();

			// IDs start at 1 and follow the array order, which is largest area first.
			shpRecord.setAttributeInt(0, ii + 1);

			shpRecord.setAttributeString(
					1, Fmt.fmt(polygonOutside[ii].getArea(), 3));

			// ＳＨＰポリラインを作成
			Polyline3d polyline3d = polygonOutside[ii].createPolyline3d();
			// The outer ring is reversed before writing while the inner rings below are written as
			// returned, so outer and inner rings end up with different winding.
			polyline3d.reverse();

			shpRecord.addElement(new SHPPolyline(polyline3d, true, true, shpRecord));

			// 内側のポリライン
			int size = polygonOutside[ii].getInsideSize();
			// Holes of the outline become extra rings of the same record.
			for (int jj = 0; jj < size; jj++) {

				polyline3d = polygonOutside[ii].createInsidePolyline3d(jj);

				shpRecord.addElement(new SHPPolyline(polyline3d, true, true, shpRecord));
			}

			shpDataPolyLine.addRecord(shpRecord);
		}

		// ＳＨＰファイルの保存
		boolean isSimple = !hasLicense;

		// Written in simple mode when there is no license, which the start-up confirmation warned
		// would save only part of the data.
		SHPWriteUtil.writeShpPoly(
				shpDataPolyLine.getFullName(),
				shpDataPolyLine,
				0, -1, false, landReport, isSimple);
	}

	/**
	 * TIN(.txt)に保存
	 * 
	 * @param fileName
	 *            ファイル名称
	 * @param number
	 *            パートのナンバー
	 * @param triPoint
	 *            三角ポリゴンの配列
	 * @param saveType
	 *            出力フォルダーの種類(0以外は上下面用のフォルダー)
	 */
	private void saveTinFile(
			String fileName,
			int number,
			TriPoint[] triPoint,
			int saveType) {

		// Null or empty triangle arrays produce no file, so parts that failed upstream leave no
		// empty output.
		if (triPoint == null || triPoint.length == 0) {
			return;
		}

		/**
		 * TIN(.txt)出力のフォルダー
		 */
		String folderName;
		// TYPE_PLUS_MINUS_BASE (0) picks the first folder setting; any other type, such as the
		// shell type 1, picks the second.
		if (saveType == TYPE_PLUS_MINUS_BASE) {
			folderName = tinTxtToDiffTxt0Dialog.getSaveTxt0();
		} else {
			folderName = tinTxtToDiffTxt0Dialog.getSaveTxt1();
		}

		// An empty folder setting turns this kind of output off silently; a folder that does not
		// exist gives a warning instead.
		if (folderName == null || folderName.length() == 0) {
			return;
		}

		/**
		 * TIN(.txt)出力のフォルダー
		 */
		File folder = new File(folderName);

		if (!folder.exists()) {
			landReport.report(Reportable.WARNING, "TIN(.txt)ファイル出力フォルダ「" + folder.getAbsolutePath() + "」がありません");
			return;
		}

		// The part number is added to the name with Fmt.fmtZero to two places, e.g. label 堆積(上側)
		// with number 1 gives 堆積(上側)01.txt.
		fileName += Fmt.fmtZero(number, 2);

		/**
		 * TIN(.txt)出力のファイル
		 */
		File fileTxt = new File(folder, fileName + ".txt");

		/**
		 * 三角ポリゴンの配列に収録
		 */
		ArrayList arrayList = new ArrayList(triPoint.length);
		for (int ii = 0; ii < triPoint.length; ii++) {
			arrayList.add(triPoint[ii]);
		}

		/**
		 * TIN(.txt)データクラス
		 */
		TINTxtWriter tinData = new TINTxtWriter(arrayList);

		// Save is reported only when writeTxtFile returns true; writing is in simple mode without
		// a license.
		boolean isSimple = !hasLicense;
		if (tinData.writeTxtFile(fileTxt.getAbsolutePath(), true, false, landReport, isSimple)) {
			landReport.reportSave(
					fileTxt,
					"三角ポリゴン数=" +
							Fmt.insertComma(triPoint.length));
		}
	}

	/**
	 * 堆積・浸食のパートのデータ
	 */
	private class DataSet {

		/**
		 * パートのタイプ
		 */
		private int partType;

		/**
		 * パート名称
		 */
		private String partName;

		/**
		 * 上面のポリゴン
		 */
		private TriPoint[] triPointUpper;

		/**
		 * チェックセグメントタイル
		 */
		private CheckSegmentTile checkSetmentTileUpper;

		/**
		 * 下面のポリゴン
		 */
		private TriPoint[] triPointLower;

		/**
		 * 下面のTINの３角ポリゴンを格納したテーブル
		 */
		private TriPointTile triPointTileLower;

		/**
		 * コンストラクタ
		 * 
		 * @param partType
		 *            パートのタイプ
		 * @param partName
		 *            パート名称
		 * @param triPointUpper
		 *            上側の三角ポリゴン
		 */
		private DataSet(int partType, String partName, TriPoint[] triPointUpper) {

			// partType is later compared with TYPE_PLUS_MINUS_PLAS to choose the reference TIN,
			// file labels and counters.
			this.partType = partType;
			this.partName = partName;

			this.triPointUpper = triPointUpper;

			/**
			 * 上面のポリゴンを作成
			 */
			TriPointTile triPointTileUpper = TriPointTileUtil.createTriPointTile(triPointUpper);
			// The upper triangles are regrouped into a tile to trace their outer outline for
			// isOnSegment tests.
			PolygonOutside[] polygonOutsideUpper = TriPointTileUtil.createPolygonOutsie(triPointTileUpper);
			// With no outline the constructor returns early and leaves checkSetmentTileUpper null,
			// which process40CreateUnder checks.
			if (polygonOutsideUpper == null || polygonOutsideUpper.length == 0) {
				ErrorLog.println("TINTxtToDiffTxt0Action::DataSettaSet::DataSet null polygonOutsideUpper");
				return;
			}

			// Several outlines are only logged; the first one is used as the boundary.
			if (polygonOutsideUpper.length != 1) {
				ErrorLog.println("TINTxtToDiffTxt0Action::DataSettaSet::DataSettaSet polygonOutsideUpper.length = " + polygonOutsideUpper.length);
			}

			// チェックセグメントタイルを作成
			checkSetmentTileUpper = CheckSegmentTileUtil.createCheckSegmentTile(polygonOutsideUpper[0]);

		}

		/**
		 * 下面のTIN情報をセットする
		 * 
		 * @param triPointLower
		 *            下面のポリゴンの配列
		 */
		private void setTriPointLowter(TriPoint[] triPointLower) {

			// Sets both the lower array and the lookup tile, so the two always describe the same
			// triangles.
			this.triPointLower = triPointLower;

			/**
			 * 下面のポリゴンを作成
			 */
			this.triPointTileLower = TriPointTileUtil.createTriPointTile(this.triPointLower);

		}

		/**
		 * 上下面のポリゴンがセットされたTINのTriPointを作成
		 * 
		 * @return 上下面のポリゴンがセットされたTINのTriPoint
		 */
		private TriPoint[] getBothTriPoint() {

			/**
			 * 上下があるポリゴン
			 */
			ArrayList arrayList = new ArrayList(triPointUpper.length + triPointLower.length);

			// Upper triangles are shared, not copied; the lower ones are cloned below.
			for (int ii = 0; ii < this.triPointUpper.length; ii++) {
				arrayList.add(triPointUpper[ii]);
			}

			// 下面は頂点の順序を反転して追加
			for (int ii = 0; ii < this.triPointLower.length; ii++) {
				// Swapping apex1 and apex2 reverses the winding, so the bottom faces the opposite
				// way to the top in the closed shell.
				Point3d point3d0 = triPointLower[ii].apex0;
				Point3d point3d1 = triPointLower[ii].apex1;
				Point3d point3d2 = triPointLower[ii].apex2;
				arrayList.add(new TriPoint(
						(Point3d) point3d0.clone(),
						(Point3d) point3d2.clone(),
						(Point3d) point3d1.clone()));
			}

			Object[] objectBoth = arrayList.toArray();
			TriPoint[] triPointBoth = new TriPoint[objectBoth.length];
			System.arraycopy(objectBoth, 0, triPointBoth, 0, objectBoth.length);

			return triPointBoth;

		}

	}
}
