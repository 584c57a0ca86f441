/*
 * Reads every .txt TIN file in an input folder, shifts the Z of each triangle vertex using a
 * height-correction grid built from a PAR parameter file, and writes the corrected triangles under
 * the same file name to an output folder. processDialog must run first, because it creates and
 * shows the dialog whose settings every later step reads. process00 then chains process01 to
 * process05: reset the extremes, report settings, check the folders and PAR file, build the grid
 * once, then handle each file in turn. For each file, the extents before and after are added to
 * beforeInfo and afterInfo. differenceMax and differenceMin collect over all files and are
 * reported once at the end.
 */
package ixdefen.main.tin;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.par.PARFileUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.BLMeshCode;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TINTxtWriter;
import ixdefen.tin.TINTxtWriterUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

public class TINTxtPatchJgdTransform1Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	/**
	 * Passed to the superclass, and used as the title of both the confirm dialog and the settings
	 * dialog.
	 */
	private static final String MENU_NAME = "TIN(.txt)からTIN(.txt)(標高補正)";

	/**
	 * Created on the first processDialog call and reused afterwards; process02 to process05 read
	 * their settings from it, so they depend on processDialog having run.
	 */
	private TINTxtPatchJgdTransform1Dialog tinTxtPatchJgdTransform1Dialog = null;

	/**
	 * When the requested decimal places equal this value, TINTxtWriter is used directly; any other
	 * count goes through TINTxtWriterUtil.
	 */
	private static final int DECIMAL_PLACE_3 = 3;

	// 変動量の最高値、最低値
	private double differenceMax = Double.NEGATIVE_INFINITY;
	/**
	 * Running extremes of patched Z minus original Z over every vertex of every file in one run.
	 * They are reset in process01. If no vertex is processed, they are reported as -Infinity and
	 * +Infinity.
	 */
	private double differenceMin = Double.POSITIVE_INFINITY;

	public TINTxtPatchJgdTransform1Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	@Override
	public boolean processDialog() {
		// AppOpt can only switch hasLicense on; it never turns it off here.
		if (AppOpt.isLicenseOK())
			hasLicense = true;

		if (!hasLicense) {

			// Without a license the user must accept that only part of the triangles will be
			// saved; declining aborts the action.
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスがないので、一部の三角ポリゴンしか保存しません")) {
				return false;
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog; later calls only re-initialize it.
		if (tinTxtPatchJgdTransform1Dialog == null) {
			tinTxtPatchJgdTransform1Dialog = new TINTxtPatchJgdTransform1Dialog(MENU_NAME, appMediator);
			tinTxtPatchJgdTransform1Dialog.initialize();
			tinTxtPatchJgdTransform1Dialog.pack();
			tinTxtPatchJgdTransform1Dialog.setLocationToCenter(landFrame);
		} else {
			tinTxtPatchJgdTransform1Dialog.initialize();
		}

		tinTxtPatchJgdTransform1Dialog.setVisible(true);
		// The action proceeds only when the user closed the dialog with OK.
		if (!tinTxtPatchJgdTransform1Dialog.isOK())
			return false;

		return true;
	}

	@Override
	public boolean process00(CheckInfo beforeInfo, CheckInfo afterInfo, Rect3d testRect) {
		// testRect is ignored, and true is returned even when a later step stops with a warning.
		process01(beforeInfo, afterInfo);
		return true;
	}

	private void process01(CheckInfo beforeInfo, CheckInfo afterInfo) {
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}

		// Reset here so extremes from an earlier run don't carry into this one.
		differenceMax = Double.NEGATIVE_INFINITY;
		differenceMin = Double.POSITIVE_INFINITY;

		process02(beforeInfo, afterInfo);
	}

	private void process02(CheckInfo beforeInfo, CheckInfo afterInfo) {

		// ユーザの設定値をレポート
		int coordSystemNumber = tinTxtPatchJgdTransform1Dialog.getCoordSystemNumber();
		landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + coordSystemNumber);

		boolean transformForward = tinTxtPatchJgdTransform1Dialog.isTransformForward();
		boolean transformBackword = tinTxtPatchJgdTransform1Dialog.isTransformBackword();
		landReport.report(Reportable.REPORT, "変換 順変換 = " + transformForward);
		landReport.report(Reportable.REPORT, "変換 逆変換 = " + transformBackword);

		int numberOfDecimalPlace = tinTxtPatchJgdTransform1Dialog.getNumberOfDecimalPlace();
		landReport.report(Reportable.REPORT, "TINの三角形のZ値の小数点以下桁数 = " + numberOfDecimalPlace);

		// The extremes are reported after process03 returns, even if it stopped early on a
		// validation warning.
		process03(beforeInfo, afterInfo);

		// 変動量の最高値、最低値
		landReport.report(Reportable.REPORT, "変動量の最高値 = " + differenceMax);
		landReport.report(Reportable.REPORT, "変動量の最低値 = " + differenceMin);
	}

	private void process03(CheckInfo beforeInfo, CheckInfo afterInfo) {
		// ディレクトリのリストを得る
		String openTxt = tinTxtPatchJgdTransform1Dialog.getOpenTxt();
		File txtDir = new File(openTxt);
		if (!txtDir.exists()) {
			landReport.report(Reportable.WARNING, openTxt + " フォルダがありません");
			return;
		}
		if (!txtDir.isDirectory()) {
			landReport.report(Reportable.WARNING, openTxt + " はフォルダではありません");
			return;
		}

		// A null or empty listing ends the run before the PAR file is checked.
		File[] txtFiles = TXTFileUtil.listupTxtFiles(txtDir, landReport);
		if (txtFiles == null || txtFiles.length == 0) {
			landReport.report(Reportable.WARNING, openTxt + " フォルダに.txtファイルがありません");
			return;
		}
		landReport.report(Reportable.REPORT, "TIN(.txt)入力フォルダ = " + txtDir.getAbsolutePath());

		// ダイアログで指定されたPARファイルを確認する
		String openPar = tinTxtPatchJgdTransform1Dialog.getOpenPar();
		if (openPar == null || openPar.length() == 0) {
			landReport.report(Reportable.WARNING, "パラメータファイルが指定されていません");
			return;
		}
		File openParFile = new File(openPar);
		if (!openParFile.exists()) {
			landReport.report(Reportable.WARNING, openParFile.getAbsolutePath() + " がありません");
			return;
		}
		landReport.report(Reportable.REPORT, "パラメータファイル = " + openParFile.getAbsolutePath());

		String saveTxt = tinTxtPatchJgdTransform1Dialog.getSaveTxt();
		File saveDir = new File(saveTxt);
		if (!saveDir.exists()) {
			landReport.report(Reportable.WARNING, saveTxt + " 出力フォルダがありません");
			return;
		}
		if (!saveDir.isDirectory()) {
			landReport.report(Reportable.WARNING, saveTxt + "　はフォルダではありません");
			return;
		}
		landReport.report(Reportable.REPORT, "TIN(.txt)出力フォルダ = " + saveDir.getAbsolutePath());

		// Refreshes the report view so the settings show before the long per-file work starts.
		appMediator.showReportLastRow();

		process04(txtFiles, openParFile, saveDir, beforeInfo, afterInfo);
	}

	private void process04(File[] txtFiles, File openParFile, File saveDir, CheckInfo beforeInfo, CheckInfo afterInfo) {
		// PARファイルを読み込み、高さ改正のリストを作る
		BLMeshCode[] blMeshCodes_z = PARFileUtil.readParFile_h(openParFile, landReport);
		if (blMeshCodes_z == null) {
			return;
		}

		// [BL]方形範囲に対するZ成分のグリッド格子 リスト
		RectGridBL rectGridBl_z = PARFileUtil.createRectGridBl_z(blMeshCodes_z);
		if (rectGridBl_z == null) {
			ErrorLog.println("TINTxtPatchJgdTransform1Action::process04 rectGridBl_z is null");
			return;
		}

		appMediator.showReportLastRow();

		// consecutiveChecked and consecutiveConfirm number the entries added to beforeInfo and
		// afterInfo. The measure fields drive progress display, and measureCanceled is checked
		// after each file.
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		measureCountAll = txtFiles.length;
		for (int ii = 0; ii < txtFiles.length; ii++) {
			measureCountCurrent = ii;
			measureString0 = (ii + 1) + " / " + txtFiles.length + " " + txtFiles[ii].getName();
			process05(txtFiles[ii], rectGridBl_z, saveDir, beforeInfo, afterInfo);
			if (measureCanceled) {
				break;
			}
			appMediator.showReportLastRow();
			appMediator.updateMemoryStatus();
			// Requests a collection between files, since each file's triangle arrays become
			// garbage once it is written.
			System.gc();
		}
	}

	private void process05(File txtFile, RectGridBL rectGridBl_z, File saveDir, CheckInfo beforeInfo,
			CheckInfo afterInfo) {

		int numberOfDecimalPlace = tinTxtPatchJgdTransform1Dialog.getNumberOfDecimalPlace();

		// TINファイルから三角形ポリゴンの配列をつくる
		TriPoint[] triPoint0 = TINTxtReader.createTriPointArray(txtFile, landReport, true);
		if (triPoint0 == null) {
			return;
		}
		Chk.wrt("TINTxtPatchJgdTransform1Action::process05 triPoint0.length = " + triPoint0.length);

		// 変換前のxy範囲をレポート---------------------------
		Rect3d rect3d0 = new Rect3d();
		// Extent of the unpatched triangles, added to beforeInfo even if the file later fails to
		// convert.
		rect3d0.expand(triPoint0);
		Polyline3d polyline3d0 = rect3d0.createPolyline3dBox1();
		Point3d topLeft0 = rect3d0.createPoint3d();
		consecutiveChecked++;
		beforeInfo.addInfo(consecutiveChecked, "変換前の範囲 " + txtFile.getName(), polyline3d0, topLeft0, polyline3d0);

		// 変換-----------------------------------------------
		int coordSystemNumber = tinTxtPatchJgdTransform1Dialog.getCoordSystemNumber();
		boolean transformForward = tinTxtPatchJgdTransform1Dialog.isTransformForward();

		Rect3d rect3d1 = new Rect3d();
		ArrayList<TriPoint> triPointList1 = new ArrayList<TriPoint>(triPoint0.length);

		for (int ii = 0; ii < triPoint0.length; ii++) {

			TriPoint triPoint = triPoint0[ii];

			// 高さを変更する
			Point3d patchedApex0 = PARFileUtil.transoform_z(triPoint.apex0.x, triPoint.apex0.y, triPoint.apex0.z,
					coordSystemNumber, rectGridBl_z, transformForward);
			Point3d patchedApex1 = PARFileUtil.transoform_z(triPoint.apex1.x, triPoint.apex1.y, triPoint.apex1.z,
					coordSystemNumber, rectGridBl_z, transformForward);
			Point3d patchedApex2 = PARFileUtil.transoform_z(triPoint.apex2.x, triPoint.apex2.y, triPoint.apex2.z,
					coordSystemNumber, rectGridBl_z, transformForward);
			// One failed vertex abandons the whole file and writes no output. Extremes already
			// updated from earlier triangles of this file remain.
			if (patchedApex0 == null || patchedApex1 == null || patchedApex2 == null) {
				ErrorLog.println("TINTxtPatchJgdTransform1Action::process05 point3d is null ii=" + ii);
				landReport.report(Reportable.WARNING, txtFile.getAbsolutePath() + " 変換先の座標が計算できません");
				landReport.report(Reportable.WARNING,
						"　平面著角座標系番号 = " + coordSystemNumber + "　の設定が原因かもしれません");
				return;
			}

			// 変動量の最高値、最低値を得る
			double difference0 = patchedApex0.z - triPoint.apex0.z;
			double difference1 = patchedApex1.z - triPoint.apex1.z;
			double difference2 = patchedApex2.z - triPoint.apex2.z;

			if (difference0 > differenceMax)
				differenceMax = difference0;
			if (difference1 > differenceMax)
				differenceMax = difference1;
			if (difference2 > differenceMax)
				differenceMax = difference2;

			if (difference0 < differenceMin)
				differenceMin = difference0;
			if (difference1 < differenceMin)
				differenceMin = difference1;
			if (difference2 < differenceMin)
				differenceMin = difference2;

			// 演算結果を丸める
			patchedApex0.z = Geom1d.roundDecimal(patchedApex0.z, numberOfDecimalPlace);
			patchedApex1.z = Geom1d.roundDecimal(patchedApex1.z, numberOfDecimalPlace);
			patchedApex2.z = Geom1d.roundDecimal(patchedApex2.z, numberOfDecimalPlace);

			// 新たな三角ポリゴン生成
			TriPoint triPoint1 = new TriPoint(
					new Point3d(triPoint.apex0.x, triPoint.apex0.y, patchedApex0.z),
					new Point3d(triPoint.apex1.x, triPoint.apex1.y, patchedApex1.z),
					new Point3d(triPoint.apex2.x, triPoint.apex2.y, patchedApex2.z));

			// 面積が0のものを除外する
			if (triPoint1.getArea3D() <= 0.0) {
				Chk.wrt("TINTxtPatchJgdTransform1Action::process05 zero area3d ii=" + ii);
				continue;
			}

			triPointList1.add(triPoint1);
			rect3d1.expand(triPoint1);
		}

		// If every triangle was dropped, no file is written and no after entry is added.
		if (triPointList1.size() == 0) {
			landReport.report(Reportable.WARNING, txtFile.getAbsolutePath() + " 変換できる三角ポリゴンがありません");
			return;
		}

		// 変換後のxy範囲をレポート---------------------------
		Polyline3d polyline3d1 = rect3d1.createPolyline3dBox1();
		Point3d topLeft1 = rect3d1.createPoint3d();
		consecutiveConfirm++;
		afterInfo.addInfo(consecutiveConfirm, "変換後の範囲 " + txtFile.getName(), polyline3d1, topLeft1, polyline3d1);

		// 変換後のTINをtxtとして保存する
		File saveTxtFile = new File(saveDir, txtFile.getName());

		if (numberOfDecimalPlace == DECIMAL_PLACE_3) {
			TINTxtWriter tinTxtWriter = new TINTxtWriter(triPointList1);
			// An unlicensed run passes true as the writer's last argument, and a licensed run
			// passes false.
			boolean isConverted = !hasLicense;
			if (tinTxtWriter.writeTxtFile(saveTxtFile.getAbsolutePath(), true, false, landReport, isConverted)) {
				String log = "三角ポリゴン数=" + Fmt.insertComma(triPointList1.size());
				// The save is reported only when writeTxtFile returns true.
				landReport.reportSave(saveTxtFile, log);
			}
		} else {
			// For any other decimal count, the list is copied to an array and passed with
			// DECIMAL_PLACE_3, the requested count and the license flag.
			TriPoint[] triPointArray = TriPointUtil.systemArraycopy(triPointList1);
			TINTxtWriterUtil.saveTinTxtNumberOfDecilalPlace0(
					triPointArray, DECIMAL_PLACE_3, numberOfDecimalPlace, hasLicense, saveTxtFile, landReport);
		}
	}
}
