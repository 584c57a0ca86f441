/*
 * Reads each out file found at the chosen input path, shifts every point's height by the
 * correction that PARFileUtil.transoform_z derives from a grid built from the .par file, and
 * writes one CSV per out file into the chosen folder. processDialog must run first: it settles the
 * license flag and leaves the dialog holding the settings that process01 reads. process01 checks
 * the inputs in order, builds the grid once, and loops over the files while updating the progress
 * fields inherited from the base class. convert does the per-point work and returns the counts
 * that process01 reports.
 */
package ixdefen.main.out;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import ixdefen.file.out.OUTFileData;
import ixdefen.file.out.OUTFileDataUtil;
import ixdefen.file.out.OUTFilePoint;
import ixdefen.file.out.OUTFileUtil;
import ixdefen.file.par.PARFileUtil;
import ixdefen.geometry.BLMeshCode;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * OUTからCSV(標高補正)。<br>
 * PatchJGDのoutファイルの各点の標高に、標高補正パラメータファイル(.par)の補正量を
 * 加える（順変換）か引く（逆変換）かして、CSVに保存する。
 * 水平成分のoutファイルの点は標高を0として、補正量そのものを出力する。
 */
public class OUTPatchJgdTransform1Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Used as the action's menu text, the dialog title and the confirm dialog's title.
	 */
	private static final String MENU_NAME = "OUTからCSV(標高補正)";

	/** 出力の小数位数 */
	private static final int DECIMAL_PLACE = 3;

	/**
	 * Created on the first processDialog call and reused afterwards; process01 reads every setting
	 * from it, so it must not be null when process01 runs.
	 */
	private OUTPatchJgdTransform1Dialog outPatchJgdTransform1Dialog;

	public OUTPatchJgdTransform1Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	/**
	 * The license flag only moves from false to true here and is never reset. Without a license
	 * the user must confirm a partial save, and declining returns false before the dialog is
	 * shown. Otherwise the result is the dialog's isOK after setVisible returns.
	 */
	@Override
	public boolean processDialog() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の点しか保存しません")) {
				return false;
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// On the first use the dialog is built, packed and centred over the main frame. Later
		// calls only reinitialize it, so it keeps its earlier size, position and field contents.
		if (outPatchJgdTransform1Dialog == null) {
			outPatchJgdTransform1Dialog = new OUTPatchJgdTransform1Dialog(MENU_NAME, appMediator);
			outPatchJgdTransform1Dialog.initialize();
			outPatchJgdTransform1Dialog.pack();
			outPatchJgdTransform1Dialog.setLocationToCenter(landFrame);
		}
		else {
			outPatchJgdTransform1Dialog.initialize();
		}
		outPatchJgdTransform1Dialog.setVisible(true);
		return outPatchJgdTransform1Dialog.isOK();
	}

	/**
	 * Always returns true, even when process01 stops early on a missing input; in that case the
	 * only trace is the warning in landReport.
	 */
	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect3d) {
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		process01();
		return true;
	}

	/**
	 * 入力・パラメータ・出力を確認して、outファイル毎に変換する
	 */
	private void process01() {
		int coordSystemNumber = outPatchJgdTransform1Dialog.getCoordSystemNumber();
		boolean isForward = outPatchJgdTransform1Dialog.isTransformForward();
		landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + coordSystemNumber);
		landReport.report(Reportable.REPORT, isForward ? "順変換" : "逆変換");

		// With no out files the run ends before the par file and the output folder are checked.
		File[] outFiles = OUTFileUtil.listupOutFiles(new File(outPatchJgdTransform1Dialog.getOpenOut()), landReport);
		if (outFiles == null || outFiles.length == 0) {
			return;
		}
		String openPar = outPatchJgdTransform1Dialog.getOpenPar();
		// The path must name an existing regular file, so an empty field or a folder is rejected
		// with a warning.
		if (openPar == null || openPar.length() == 0 || !new File(openPar).isFile()) {
			landReport.report(Reportable.WARNING, "パラメータファイル[" + openPar + "]がありません");
			return;
		}
		File saveDir = new File(outPatchJgdTransform1Dialog.getSaveCsv());
		if (!saveDir.isDirectory()) {
			landReport.report(Reportable.WARNING, saveDir.getAbsolutePath() + " 出力フォルダがありません");
			return;
		}

		// The grid is built once and shared by every out file; null means the par file gave
		// nothing usable, and no CSV is written.
		BLMeshCode[] blMeshCodes = PARFileUtil.readParFile_h(new File(openPar), landReport);
		RectGridBL rectGridBlZ = PARFileUtil.createRectGridBl_z(blMeshCodes);
		if (rectGridBlZ == null) {
			landReport.report(Reportable.WARNING, openPar + " から補正面を作成できません");
			return;
		}

		// These are progress fields shared with the base class. measureCanceled is tested before
		// each file, so a cancel takes effect between files, never in the middle of one.
		measureCountAll = outFiles.length;
		for (int i = 0; i < outFiles.length && !measureCanceled; i++) {
			measureCountCurrent = i;
			measureString0 = (i + 1) + " / " + outFiles.length + " " + outFiles[i].getName();
			// A file that cannot be read produces no CSV, and continue also skips
			// showReportLastRow for it.
			OUTFileData outFileData = OUTFileDataUtil.readOutFile(outFiles[i], landReport);
			if (outFileData == null) {
				continue;
			}
			// The output is named after the input's body name plus .csv; FileOutputStream
			// truncates any existing file of that name.
			File saveFile = new File(saveDir, StringUtil.getBodyName(outFiles[i].getName()) + ".csv");
			try {
				PrintStream ps = new PrintStream(new FileOutputStream(saveFile));
				// counts[0] is the number of rows written and counts[1] the number of points with
				// no correction. Points dropped for lack of a license are in neither count.
				int[] counts = convert(outFileData, coordSystemNumber, rectGridBlZ, isForward, hasLicense, ps);
				ps.close();
				if (counts[1] > 0) {
					landReport.report(Reportable.WARNING, outFiles[i].getName() + " 補正量が求められない点の数 = " + counts[1]);
				}
				landReport.reportSave(saveFile, "点数=" + Fmt.insertComma(counts[0]));
			}
			catch (IOException e) {
				landReport.report(Reportable.WARNING, saveFile.getAbsolutePath() + " を保存できません");
			}
			appMediator.showReportLastRow();
		}
	}

	/**
	 * outファイルの点を、標高補正して1行1点（測量X,測量Y,標高,補正後の標高,補正量）で書く。
	 * ライセンスが無ければ、LASなどと同じく10点毎に2点を書かない。
	 * @param zone 平面直角座標系の系(0は経度・緯度)
	 * @return [0]書いた点数 [1]補正面の外で書かなかった点数
	 */
	static int[] convert(OUTFileData outFileData, int zone, RectGridBL rectGridBlZ,
			boolean isForward, boolean hasLicense, PrintStream ps) {
		// The header is written before any point, so a file with no points still yields a
		// header-only CSV and counts {0, 0}.
		int[] counts = new int[2];
		OUTFilePoint[] points = outFileData.getOutFilePoint();
		ps.println("測量X,測量Y,標高,補正後の標高,補正量");
		for (int i = 0; i < points.length; i++) {
			// Without a license, indices whose last digit is 8 or 9 are dropped. For example, with
			// 25 points, indices 8, 9, 18 and 19 are skipped and 21 are processed.
			if (!hasLicense && i % 10 >= 8) {
				continue;
			}
			double z = points[i].getSrcZ();
			Point3d patched = PARFileUtil.transoform_z(points[i].getSrcX(), points[i].getSrcY(), z,
					zone, rectGridBlZ, isForward);
			// A null result means no correction applies at this x, y; the point is counted in
			// counts[1] and gets no row.
			if (patched == null) {
				counts[1]++;
				continue;
			}
			// The first column is getSrcY and the second getSrcX, each with 3 decimals. The last
			// column is patched.z - z; for example z 12.345 with patched.z 12.100 gives
			// 12.345,12.100,-0.245.
			ps.println(Fmt.fmt(points[i].getSrcY(), DECIMAL_PLACE) + "," + Fmt.fmt(points[i].getSrcX(), DECIMAL_PLACE)
					+ "," + Fmt.fmt(z, DECIMAL_PLACE) + "," + Fmt.fmt(patched.z, DECIMAL_PLACE)
					+ "," + Fmt.fmt(patched.z - z, DECIMAL_PLACE));
			counts[0]++;
		}
		return counts;
	}
}
