/*
 * Lets the user choose a folder of TIN text files, a grid spacing, a plane coordinate system
 * number and an output path, then writes a PatchJGD input file that covers the combined XY extent
 * of those files. processDialog shows the modal dialog and returns whether OK was pressed.
 * process00 then runs process01, which reads all its inputs from that same dialog instance.
 * process01 loads each file into a tile and grows one 2D rectangle by each tile's box. It records
 * each box and the final widened grid rectangle in checkInfo, and hands that rectangle to
 * INFileUtil to be written.
 */
package ixdefen.main.tin;

import java.io.File;

import ixdefen.file.in.INFileUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * TIN(.txt)の範囲でPatchJGDの入力ファイル(.in)を作成する。
 * フォルダの全てのTIN(.txt)の範囲をグリッドの間隔で広げ、その格子点を書き出す。
 */
public class TINTxtPatchJgdToSampling0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	public static final String MENU_NAME = "TIN(.txt)の範囲でPatchJGDの入力ファイル作成";

	/**
	 * Created on the first processDialog call and reused afterwards; process01 reads every input
	 * from it, so it is null until processDialog has run.
	 */
	private TINTxtPatchJgdToSampling0Dialog tinTxtPatchJgdToSampling0Dialog;

	/**
	 * @param hasLicense ライセンスの有無
	 * @param appMediator アプリケーション調停者
	 */
	public TINTxtPatchJgdToSampling0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	@Override
	public boolean processDialog() {
		// A valid license option promotes hasLicense to true, and nothing here sets it back, so it
		// stays true for later runs.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部のデータを改変して出力します")) {
				return false;
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// Built, packed and centered only once; later calls keep the earlier field contents and
		// only clear the OK flag.
		if (tinTxtPatchJgdToSampling0Dialog == null) {
			tinTxtPatchJgdToSampling0Dialog = new TINTxtPatchJgdToSampling0Dialog(menuName, appMediator);
			tinTxtPatchJgdToSampling0Dialog.initialize();
			tinTxtPatchJgdToSampling0Dialog.pack();
			tinTxtPatchJgdToSampling0Dialog.setLocationToCenter(landFrame);
		} else {
			tinTxtPatchJgdToSampling0Dialog.initialize();
		}
		// The dialog is modal, so setVisible blocks until OK or Cancel disposes it, and isOK then
		// reflects which button was pressed.
		tinTxtPatchJgdToSampling0Dialog.setVisible(true);
		return tinTxtPatchJgdToSampling0Dialog.isOK();
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d rect3dWhole) {
		// Returns true even when process01 stopped early for a missing folder, a null file list,
		// cancellation or an unusable range.
		process01(checkInfo);
		return true;
	}

	private void process01(CheckInfo checkInfo) {
		String openTxt = tinTxtPatchJgdToSampling0Dialog.getOpenTxt();
		File inputDir = new File(openTxt);
		if (!inputDir.exists()) {
			appMediator.showWarningDialog("フォルダ[" + inputDir.getAbsolutePath() + "]がありません");
			return;
		}
		File[] files = TXTFileUtil.listupTxtFiles(inputDir, landReport);
		// A null list ends processing with no checkInfo entries and no output file.
		if (files == null) {
			return;
		}
		Rect2d rect2d = new Rect2d();
		measureCountAll = files.length;
		for (int i = 0; i < files.length; i++) {
			measureCountCurrent = i;
			// For the third of ten files this label reads "3 / 10 " followed by the file name.
			measureString0 = (i + 1) + " / " + files.length + " " + files[i].getName();
			TriPointTile tile = TINTxtReader.createTriPointTile(files[i], landReport);
			// Unreadable or empty tiles skip the cancel check below, so cancellation is noticed
			// only after a file that produced points.
			if (tile == null || tile.size() == 0) {
				continue;
			}
			Rect3d bbox = tile.getRect3d();
			rect2d.expand(bbox);
			Polyline3d line3d = bbox.createPolyline3dBox1();
			Point3d mnemonicPoint = line3d.getFirstPoint();
			// Incremented before every addInfo, so each recorded range gets its own sequence
			// number.
			consecutiveChecked++;
			checkInfo.addInfo(consecutiveChecked, files[i].getName() + "の範囲", line3d, mnemonicPoint, line3d);
			if (measureCanceled) {
				return;
			}
		}
		// An invalid rectangle here means no tile supplied a usable extent, and no output file is
		// written.
		if (!rect2d.isValid()) {
			landReport.report(Reportable.WARNING, "TIN(.txt)ファイルからXYの範囲が取得できません");
			return;
		}
		double gridSize = tinTxtPatchJgdToSampling0Dialog.getGridSize();
		landReport.report(Reportable.REPORT, "グリッドの間隔 = " + gridSize);
		// グリッドの間隔で範囲を広げ、グリッドの倍数にそろえる
		Rect2d rectExpand = new Rect2d(rect2d.minX - gridSize, rect2d.minY - gridSize,
				rect2d.maxX + gridSize, rect2d.maxY + gridSize);
		// Before rounding, the box is widened by one grid step on every side; with gridSize 100
		// and minX 1234.5, minX becomes 1134.5 before expandRound adjusts it.
		rectExpand.expandRound(gridSize, gridSize);
		Polyline3d line3d = rectExpand.createPolyline3d();
		consecutiveChecked++;
		checkInfo.addInfo(consecutiveChecked, "拡大した範囲", line3d, line3d.getFirstPoint(), line3d);

		// The coordinate system number comes from the dialog as the combo index plus one.
		File saveFile = new File(tinTxtPatchJgdToSampling0Dialog.getSaveTxt());
		INFileUtil.saveInFile00(rectExpand, gridSize, tinTxtPatchJgdToSampling0Dialog.getCoordSystemNumber(),
				saveFile, landReport);
	}
}
