/*
 * Repairs gaps in a TIN held in .txt files by splitting any triangle that has another triangle's
 * vertex lying on one of its edges. processDialog must run first, because every later step reads
 * the dialog it creates. The path runs from process00 to process01, which picks either one file or
 * every .txt file in a folder, then to process02. process02 reads the triangles, rounds them,
 * drops flat and duplicate triangles, loops process20/21/22 until a pass splits nothing, cleans up
 * again and writes the result. The counters consecutiveChecked and consecutiveConfirm number the
 * entries that process22 adds to the before and after lists.
 */
package ixdefen.main.tin;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.check.PointCheckerUtil;
import ixdefen.check.TriPointChecker;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TINTxtWriter;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * TINの隙間対応を処理するクラス<br/>
 */
public class TINTxtRepairGap0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/** メニュー表示名称 */
	private static final String MENU_NAME = "TIN(.txt)の隙間対応";
	/** 小数点以下の桁数 3 */
	private static final int NUMBER_OF_DECIMAL_PLACES_3 = 3;
	/** 近傍点を探す矩形範囲を広げる微小量 */
	private static final double OFFSET_MILLI_METER = 0.0001;

	/** TIN(.txt)の隙間対応 ダイアログ */
	private TINTxtRepairGap0Dialog tinTxtRepairGap0Dialog;

	/**
	 * TIN(.txt)の隙間対応を処理するクラス<br/>
	 */
	public TINTxtRepairGap0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, appMediator);
		// Stored for processSaveTxt; processDialog may switch it to true.
		this.hasLicense = hasLicense;
	}

	/**
	 * 地図の表示対象ごとの処理の前にダイアログ表示し、パラメータを取得する<br/>
	 */
	@Override
	public boolean processDialog() {
		// A valid license option overrides the constructor flag, but nothing here ever sets it
		// back to false.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		if (!hasLicense) {
			// Without a license the user must agree that only limited data will be saved;
			// declining cancels the whole action.
			if (!appMediator.showConfirmDialog(MENU_NAME,
				"ライセンスが設定されていないので、一部のデータしか保存しません")) {
				return false;
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();

		//ファイルまたはフォルダ 選択ダイアログ
		if (tinTxtRepairGap0Dialog == null) {
			// The dialog is built, sized and centred only once and then reused, so its position is
			// kept across runs.
			tinTxtRepairGap0Dialog = new TINTxtRepairGap0Dialog(MENU_NAME,
				appMediator);
			tinTxtRepairGap0Dialog.initialize();
			tinTxtRepairGap0Dialog.pack();
			tinTxtRepairGap0Dialog.setLocationToCenter(landFrame);
		} else {
			// On reuse only initialize is called again to reset its contents.
			tinTxtRepairGap0Dialog.initialize();
		}

		tinTxtRepairGap0Dialog.setVisible(true);
		// isOK is read right after setVisible returns; a false result stops the action before any
		// file is processed.
		if (!tinTxtRepairGap0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * 表示対象ごとの処理<br/>
	 * @param beforeInfo  変更前のデータ一覧
	 * @param afterInfo   変更後のデータ一覧
	 * @param rect3d      矩形範囲
	 * @return    true:成功 / false:失敗
	 */
	@Override
	public boolean process00(CheckInfo beforeInfo, CheckInfo afterInfo,
		Rect3d rect3d) {
		// Failures are only reported inside process01, so this always returns true.
		process01(beforeInfo, afterInfo, rect3d);
		return true;
	}

	/**
	 * 表示対象ごとの処理<br/>
	 * @param beforeInfo  変更前のデータ一覧
	 * @param afterInfo   変更後のデータ一覧
	 * @param rect3d      矩形範囲
	 */
	private void process01(CheckInfo beforeInfo, CheckInfo afterInfo,
		Rect3d rect3d) {
		// A false result means a folder was chosen and every file in it is processed.
		if (!tinTxtRepairGap0Dialog.isFileOrFolderFile()) {		//フォルダ選択の場合
			File[] txtFiles = TXTFileUtil.listupTxtFiles(new File(tinTxtRepairGap0Dialog.getOpenTxt()), landReport);
			// A null listing ends the run quietly; TXTFileUtil is given landReport for its own
			// messages.
			if (txtFiles == null) {
				return;
			}
			//転送先フォルダ .txtファイル, .shpファイル
			String saveTxt = tinTxtRepairGap0Dialog.getSaveTxt();
			String saveShp = tinTxtRepairGap0Dialog.getSaveShp();
			File saveTxtFolder = null;
			File saveShpFolder = null;
			// A null or empty path leaves the folder null, so files are still repaired but not
			// saved.
			if ((saveTxt != null) && (saveTxt.length() > 0)) {
				saveTxtFolder = new File(saveTxt);
			}
			if ((saveShp != null) && (saveShp.length() > 0)) {
				saveShpFolder = new File(saveShp);
			}

			//フォルダを選択した場合の処理
			measureCountAll = txtFiles.length;
			for (int ff = 0; ff < txtFiles.length; ff++) {
				measureCountCurrent = ff;
				// Progress text, e.g. "2 / 5 a.txt" for the second of five files.
				measureString0 = (ff + 1) + " / " + txtFiles.length + " " + txtFiles[ff].getName();
				// Files in the folder that do not have the txt extension are skipped but still
				// counted in the progress.
				if (StringUtil.isSameExtension(txtFiles[ff].getName(), "txt")) {	//.txtファイルの場合
					File saveTxtFile = null;
					if (saveTxtFolder != null) {
						// The repaired file keeps its name and goes into the save folder.
						saveTxtFile = new File(saveTxtFolder, txtFiles[ff].getName());
					}
					String bodyName = StringUtil.getBodyName(txtFiles[ff].getName());
					File saveShpFile = null;
					if (saveShpFolder != null) {
						saveShpFile = new File(saveShpFolder, bodyName + ".shp");
					}
					process02(txtFiles[ff], saveTxtFile, saveShpFile, beforeInfo, afterInfo, rect3d);
				}
				// Cancellation is checked after each file, so the current file always finishes.
				if (measureCanceled) {
					break;
				}
				appMediator.showReportLastRow();
			}
		} else {		//ファイルを選択した場合の処理
			File txtFile = new File(tinTxtRepairGap0Dialog.getOpenTxt());
			// Unlike the folder branch, a missing single file is shown in a warning dialog.
			if (!txtFile.exists()) {
				appMediator.showWarningDialog(txtFile.getAbsolutePath() + "がありません");
				return;
			}
			String saveTxt = tinTxtRepairGap0Dialog.getSaveTxt();
			String saveShp = tinTxtRepairGap0Dialog.getSaveShp();
			File saveTxtFile = null;
			File saveShpFile = null;
			if ((saveTxt != null) && (saveTxt.length() > 0)) {
				saveTxtFile = new File(saveTxt);
			}
			if ((saveShp != null) && (saveShp.length() > 0)) {
				saveShpFile = new File(saveShp);
			}

			process02(txtFile, saveTxtFile, saveShpFile, beforeInfo, afterInfo, rect3d);
		}

		// Also reached in single-file mode, where cancellation can happen inside process02's
		// progress loops.
		if (measureCanceled) {
			landReport.report(Reportable.REPORT,
				"処理が途中でキャンセルされました");
		}
	}

	/**
	 * 表示対象ごとの処理<br/>
	 * @param txtFile    対象の.txtファイル
	 * @param saveTxtFile   保存.txtファイル
	 * @param saveShpFile   保存.shpファイル
	 * @param beforeInfo  変更前のデータ一覧
	 * @param afterInfo   変更後のデータ一覧
	 * @param rect3d      矩形範囲
	 */
	private void process02(File txtFile, File saveTxtFile, File saveShpFile,
		CheckInfo beforeInfo, CheckInfo afterInfo, Rect3d rect3d) {
		// A null result means reading failed, and nothing is saved for this file.
		TriPoint[] triPoint0 = TINTxtReader.createTriPointArray(txtFile, appMediator.getLandFrame(), null, landReport, true);
		if (triPoint0 == null) {
			return;
		}
		//矩形範囲を拡大する
		rect3d.expand(triPoint0);
		//三角ポリゴンの点の座標を丸める
		TriPointUtil.roundXyz(triPoint0, NUMBER_OF_DECIMAL_PLACES_3);
		//XY平面での面積がゼロ以下の三角ポリゴンを削除する
		TriPoint[] triPoint1 = TriPointUtil.removeZeroNegativeArea2D(triPoint0);
		if (triPoint1 == null) {
			return;
		}
		// E.g. 100 triangles read and 97 kept gives 3, which is reported as a warning instead of a
		// plain report.
		int reduceCount = triPoint0.length - triPoint1.length;
		String message = txtFile.getName() + " 面積がゼロかマイナスの三角ポリゴンを削除 ポリゴン数 = " + Fmt.insertComma(reduceCount);
		if (reduceCount == 0) {
			landReport.report(Reportable.REPORT, message);
		} else {
			landReport.report(Reportable.WARNING, message);
		}
		// Rounding to 3 decimals can make distinct triangles identical, so duplicates are removed
		// after it.
		TriPoint[] triPoint2 = process10RemoveSame(txtFile, triPoint1);
		if (triPoint2 == null) {
			return;
		}

		// Reset per file so the before and after list numbers restart at 1 for each file.
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		TriPoint[] triPoint3 = process20(triPoint2, txtFile, beforeInfo, afterInfo);
		if (triPoint3 == null) {
			return;
		}
		//三角ポリゴンの点の座標を丸める
		TriPointUtil.roundXyz(triPoint3, NUMBER_OF_DECIMAL_PLACES_3);
		//XY平面での面積がゼロ以下の三角ポリゴンを削除する
		TriPoint[] triPoint4 = TriPointUtil.removeZeroNegativeArea2D(triPoint3);
		// Splitting and re-rounding can again yield flat or identical triangles, hence the second
		// cleanup.
		TriPoint[] triPoint5 = process10RemoveSame(txtFile, triPoint4);
		if (triPoint5 == null) {
			return;
		}
		// Overlapping triangles are removed last, and the coordinates are rounded and filtered a
		// third time.
		TriPoint[] triPoint6 = TriPointUtil.removeOverlapTriangle(triPoint5, NUMBER_OF_DECIMAL_PLACES_3, this, beforeInfo, landReport);
		//三角ポリゴンの点の座標を丸める
		TriPointUtil.roundXyz(triPoint6, NUMBER_OF_DECIMAL_PLACES_3);
		//XY平面での面積がゼロ以下の三角ポリゴンを削除する
		TriPoint[] triPoint7 = TriPointUtil.removeZeroNegativeArea2D(triPoint6);

		// Triangle counts after each stage, written for checking.
		Chk.wrt("TINTxtRepairGap0Action::process02 triPoint0.length=" + triPoint0.length);
		Chk.wrt("TINTxtRepairGap0Action::process02 triPoint1.length=" + triPoint1.length);
		Chk.wrt("TINTxtRepairGap0Action::process02 triPoint2.length=" + triPoint2.length);
		Chk.wrt("TINTxtRepairGap0Action::process02 triPoint3.length=" + triPoint3.length);
		Chk.wrt("TINTxtRepairGap0Action::process02 triPoint4.length=" + triPoint4.length);
		Chk.wrt("TINTxtRepairGap0Action::process02 triPoint5.length=" + triPoint5.length);
		Chk.wrt("TINTxtRepairGap0Action::process02 triPoint6.length=" + triPoint6.length);
		Chk.wrt("TINTxtRepairGap0Action::process02 triPoint7.length=" + triPoint7.length);

		//.txtファイルに保存
		processSaveTxt(triPoint7, saveTxtFile);
	}

	/**
	 * 面積がゼロか負の三角ポリゴンを削除する<br/>
	 * @param triPoint   TIN 三角ポリゴン 配列
	 * @param checkInfo   確認情報
	 * @return    TIN 三角ポリゴン 配列
	 */
	private TriPoint[] process10RemoveZero(File txtFile, TriPoint[] triPoint,
		CheckInfo checkInfo) {
		// Triangles with an XY area above 0.0 are kept; all others are listed in checkInfo and
		// dropped.
		int positiveCount = 0;		//XY平面の面積が0.0より大きい三角ポリゴン数
		int negativeCount = 0;		//XY平面の面積が0.0以下の三角ポリゴン数
		for (int i = 0; i < triPoint.length; i++) {
			double area2D = triPoint[i].getArea2D();
			if (area2D > 0.0) {
				positiveCount++;
			} else {
				negativeCount++;
				Polyline3d polyline = triPoint[i].createPolyline3d();
				Point3d center = triPoint[i].getReferPoint();
				double area3D = triPoint[i].getArea3D();
				// Entries are numbered 1, 2, 3 … in the order the bad triangles are found.
				checkInfo.addInfo(negativeCount, txtFile.getName() +
					" 面積(2D)=" + Fmt.fmt(area2D, 6) +
					" 面積(3D)=" + Fmt.fmt(area3D, 6),
					polyline, center, polyline);
			}
		}
		String message = txtFile.getName() + "　XY平面での面積が0.0以下の三角ポリゴンの数 = " + Fmt.insertComma(negativeCount);
		if (negativeCount == 0) {
			landReport.report(Reportable.REPORT, message);
		} else {
			landReport.report(Reportable.WARNING, message);
		}

		if (negativeCount == 0) {
			// When nothing is dropped the input array itself is returned, not a copy.
			return triPoint;
		}

		// Sized exactly, because the second loop applies the same area test as the counting loop.
		TriPoint[] triPoint1 = new TriPoint[positiveCount];
		int ii1 = 0;
		for (int i = 0; i < triPoint.length; i++) {
			if (triPoint[i].getArea2D() > 0.0) {
				triPoint1[ii1] = triPoint[i];
				ii1++;
			}
		}
		return triPoint1;
	}

	/**
	 * 同じ座標三角ポリゴンを削除する<br/>
	 * @param triPoint   TIN 三角ポリゴン 配列
	 * @return    TIN 三角ポリゴン 配列
	 */
	private TriPoint[] process10RemoveSame(File txtFile, TriPoint[] triPoint) {
		// The checker's spatial range is the XY bounding box of all the triangles.
		Rect2d rect2d = new Rect2d();
		rect2d.expand(triPoint);		//矩形範囲を拡大する
		TriPointChecker triPointChecker = new TriPointChecker(rect2d, triPoint.length);
		int sameCount = 0;		//同じ形なら1増やす
		measureString1 = " 同じ形の三角ポリゴン";
		measureCountAll = triPoint.length;
		for (int i = 0; i < triPoint.length; i++) {
			measureCountCurrent = i;
			// The first triangle of each shape is kept and later copies are only counted, so input
			// order decides which one survives.
			if (triPointChecker.hasSameTriangle(triPoint[i])) {
				Chk.wrt("TINTxtRepairGap0Action::process10RemoveSame find same");
				sameCount++;
			} else {
				triPointChecker.addTriPoint(triPoint[i]);
			}
		}
		String message = txtFile.getName() + " 同じ形の三角ポリゴンの数 =" + Fmt.insertComma(sameCount);
		if (sameCount == 0) {
			landReport.report(Reportable.REPORT, message);
		} else {
			landReport.report(Reportable.WARNING, message);
		}
		appMediator.showReportLastRow();

		if (sameCount == 0) {
			// With no duplicates the original array is returned; otherwise the triangles stored in
			// the checker are.
			return triPoint;
		}

		return triPointChecker.getTriPointAll();
	}

	/**
	 * 隙間対応の繰り返し処理<br/>
	 * @param triPoint0   TIN 三角ポリゴン 配列
	 * @param txtFile0   対象の.txtファイル
	 * @param beforeInfo  変更前のデータ一覧
	 * @param afterInfo   変更後のデータ一覧
	 * @return    TIN 三角ポリゴン 配列
	 */
	private TriPoint[] process20(TriPoint[] triPoint0, File txtFile0,
		CheckInfo beforeInfo, CheckInfo afterInfo) {
		TriPoint[] triPoint1 = triPoint0;
		// Each pass splits at most one point per triangle; the loop stops when a pass leaves the
		// count unchanged. E.g. 100 → 103 → 103 ends at ii=1.
		for (int ii = 0; ii < 10000; ii++) {
			TriPoint[] triPoint2 = process21(triPoint1, txtFile0,
				beforeInfo, afterInfo);
			if (triPoint2.length == triPoint1.length) {
				Chk.wrt("TINTxtRepairGap0Action::process20 return at ii=" + ii);
				return triPoint2;
			}
			triPoint1 = triPoint2;
		}
		// Reached only if all 10000 passes kept changing the count; the last array is still used.
		ErrorLog.println("TINTxtRepairGap0Action::process20 not end");
		return triPoint1;
	}

	/**
	 * 隙間対応本処理<br/>
	 * @param triPoint0   TIN 三角ポリゴン 配列
	 * @param txtFile0   対象の.txtファイル
	 * @param beforeInfo  変更前のデータ一覧
	 * @param afterInfo   変更後のデータ一覧
	 * @return    TIN 三角ポリゴン 配列
	 */
	private TriPoint[] process21(TriPoint[] triPoint0, File txtFile0,
		CheckInfo beforeInfo, CheckInfo afterInfo) {
		// The point index is rebuilt each pass from the current triangles, so the vertices created
		// by the last split are included.
		PointChecker pointChecker = PointCheckerUtil.createPointChecker(triPoint0);
		if (pointChecker == null) {
			ErrorLog.println("TINTxtRepairGap0Action::process21 null pointChecker");
			return triPoint0;
		}
		ArrayList<TriPoint> triPoint1 = new ArrayList<TriPoint>(triPoint0.length);
		boolean isSome = false;
		// Each triangle is replaced in place by its pieces or kept as is, so the output keeps the
		// input order.
		for (int i = 0; i < triPoint0.length; i++) {
			TriPoint[] triPoint2 = process22(triPoint0[i], pointChecker,
				txtFile0, beforeInfo, afterInfo);
			if (triPoint2 != null) {
				for (int j = 0; j < triPoint2.length; j++) {
					triPoint1.add(triPoint2[j]);
				}
				isSome = true;
			} else {
				triPoint1.add(triPoint0[i]);
			}
		}
		// When nothing was split the same array is returned, which process20 treats as the end of
		// the loop.
		if (isSome) {
			// toArray returns Object[], so the elements are copied into a TriPoint[] to get the
			// right array type.
			Object[] objAry = triPoint1.toArray();
			TriPoint[] triPoint2 = new TriPoint[objAry.length];
			System.arraycopy(objAry, 0, triPoint2, 0, objAry.length);
			return triPoint2;
		}
		return triPoint0;
	}

	/**
	 * 隙間対応の本処理<br/>
	 * @param triPoint   TIN 三角ポリゴン
	 * @param pointChecker    点の辺の上判定クラス
	 * @param txtFile0   対象の.txtファイル
	 * @param beforeInfo  変更前のデータ一覧
	 * @param afterInfo   変更後のデータ一覧
	 * @return    TIN 三角ポリゴン 配列
	 */
	private TriPoint[] process22(TriPoint triPoint, PointChecker pointChecker,
		File txtFile0, CheckInfo beforeInfo, CheckInfo afterInfo) {
		Rect3d rect = new Rect3d();
		triPoint.getRectangle3d(rect);
		ArrayList<Point3s> closenessList = new ArrayList<Point3s>(10);
		// The triangle's XY box is widened by 0.0001 on each side so points on its boundary are
		// not lost to rounding.
		int closenessCount = pointChecker.listInRectangle(
			rect.minX - OFFSET_MILLI_METER,
			rect.minY - OFFSET_MILLI_METER,
			rect.maxX + OFFSET_MILLI_METER,
			rect.maxY + OFFSET_MILLI_METER, closenessList);
		// Exactly three points are taken to be the triangle's own vertices, so there is nothing to
		// split; fewer is unexpected and logged.
		if (closenessCount == 3) {
			return null;
		} else if (closenessCount < 3) {
			ErrorLog.println("TINTxtRepairGap0Action::process22 size=" + closenessCount + " area=" + triPoint.getArea2D());
			return null;
		}
		for (int i = 0; i < closenessCount; i++) {
			Point3s point3s = closenessList.get(i);
			// The triangle's own vertices are skipped by comparing XY coordinates only.
			if (Geom2d.isSame(point3s.x, point3s.y,
				triPoint.apex0.x, triPoint.apex0.y)) {
				continue;
			} else if (Geom2d.isSame(point3s.x, point3s.y,
				triPoint.apex1.x, triPoint.apex1.y)) {
				continue;
			} else if (Geom2d.isSame(point3s.x, point3s.y,
				triPoint.apex2.x, triPoint.apex2.y)) {
				continue;
			}
			// Points inside the box but not on an edge are skipped.
			if (triPoint.isOnEdge(point3s.x, point3s.y, true) == null) {
				continue;
			}
			Chk.wrt("TINTxtRepairGap0Action::process22 find");
			// The split point keeps the neighbour vertex's z, and the pieces are rounded to 3
			// decimals.
			TriPoint[] subDiv = TriPointUtil.divideTriangleIntoTwo(triPoint, point3s.x, point3s.y, point3s.z, NUMBER_OF_DECIMAL_PLACES_3);
			if (subDiv == null) {
				// On failure the next candidate point is tried instead of giving up.
				ErrorLog.println("TINTxtRepairGap0Action::process22 fail triPoint1");
				continue;
			}
			Polyline3d polyline = triPoint.createPolyline3d();
			Point3d center = new Point3d();
			triPoint.getCenter(center);
			// Each split triangle gets the next number in the before list.
			consecutiveChecked++;
			beforeInfo.addInfo(consecutiveChecked,
				txtFile0.getName() + "　分割前の三角ポリゴン",
				polyline, center, polyline);

			// All pieces of one split share a single number in the after list.
			consecutiveConfirm++;
			for (int j = 0; j < subDiv.length; j++) {
				polyline = subDiv[j].createPolyline3d();
				center = new Point3d();
				subDiv[j].getCenter(center);
				afterInfo.addInfo(consecutiveConfirm,
					txtFile0.getName() + "　分割後の三角ポリゴン",
					polyline, center, polyline);
			}
			// Only the first point that qualifies is used; other points on edges are handled in
			// later passes of process20.
			return subDiv;
		}
		return null;
	}

	/**
	 * .txtファイルに保存<br/>
	 * @param triPoint   TIN 三角ポリゴン 配列
	 * @param saveTxtFile   保存.txtファイル
	 */
	private void processSaveTxt(TriPoint[] triPoint, File saveTxtFile) {
		// No save path was given, so the repaired triangles are discarded after the counts are
		// logged.
		if (saveTxtFile == null) {
			return;
		}
		ArrayList<TriPoint> triPointList = new ArrayList<TriPoint>(triPoint.length);
		for (int i = 0; i < triPoint.length; i++) {
			triPointList.add(triPoint[i]);
		}
		TINTxtWriter tinTxtWriter = new TINTxtWriter(triPointList);
		// Without a license the writer is asked to save limited data only.
		boolean isLimitedData = !hasLicense;
		boolean isSave = tinTxtWriter.writeTxtFile(saveTxtFile.getAbsolutePath(), true, false, landReport, isLimitedData);
		// The save and the final triangle count are reported only when writing succeeds.
		if (isSave) {
			landReport.reportSave(saveTxtFile,
				"三角ポリゴンの数=" + Fmt.insertComma(triPoint.length));
		}
	}

}
