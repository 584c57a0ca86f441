/*
 * Re-saves elevation TIFFs, either one file or every TIFF that TIFFileUtil lists in an input
 * folder, in the program's standard elevation form. processDialog (interactive) or
 * processDialogForBatch (parameter file) prepares the single cached dialog. process00 then runs
 * process01, which reads that dialog and builds one TIFElevSaveOption and one fallback
 * coordinate-system number for the whole run. process01 hands each file to convertFile, which
 * collects the points with defined elevation through TIFElevReadUtil and writes them with
 * TIFElevSaveUtil. One of the two preparation methods must run before process00, because process01
 * reads the dialog without a null check.
 */
package ixdefen.main.tif;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.tif.TIFElevDef;
import ixdefen.file.tif.TIFElevReadInfo;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFElevSaveOption;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.PointProcessor;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * TIFF(標高)からTIFF(標高)。<br>
 * 読めるTIFF(標高)（整数・倍精度・圧縮・タイルなど）を、このプログラムの標準のTIFF(標高)
 * （単精度浮動小数点、標高の無い画素は未定義値、GeoTIFFの座標系のタグ、必要ならワールドファイル）に保存し直す。
 */
public class TIFFElevToTiffElev0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "TIFF(標高)からTIFF(標高)";

	/** 緯度経度のときの座標系(EPSG) */
	private static final int EPSG_BL = TIFElevDef.EPSG_6668;

	/**
	 * Built on first use and then kept, so later runs reuse it and process01 reads the last
	 * confirmed settings from it.
	 */
	private TIFFElevToTiffElev0Dialog tiffElevToTiffElev0Dialog;

	public TIFFElevToTiffElev0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	/** ライセンスがあればtrueにする（falseには戻さない） */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {
		// Checked on every call, so a license set after this action was built is picked up before
		// the prompt below.
		processCheckLicense();
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します")) {
				return false;
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog, reading the default settings
		// because file is null; later calls only clear the OK flag, so position and entered values
		// are kept.
		if (tiffElevToTiffElev0Dialog == null) {
			tiffElevToTiffElev0Dialog = new TIFFElevToTiffElev0Dialog(MENU_NAME, Util.getClassName(), null, appMediator);
			tiffElevToTiffElev0Dialog.initialize();
			tiffElevToTiffElev0Dialog.pack();
			tiffElevToTiffElev0Dialog.setLocationToCenter(landFrame);
		}
		else {
			tiffElevToTiffElev0Dialog.initialize();
		}
		// The dialog is modal, so this blocks until OK or Cancel disposes it.
		tiffElevToTiffElev0Dialog.setVisible(true);
		return tiffElevToTiffElev0Dialog.isOK();
	}

	/**
	 * バッチ処理用にダイアログを準備する
	 * @param file パラメータファイル
	 * @param reportable 書き込み用
	 */
	public void processDialogForBatch(File file, Reportable reportable) {
		processCheckLicense();
		LandFrame landFrame = appMediator.getLandFrame();
		if (tiffElevToTiffElev0Dialog == null) {
			tiffElevToTiffElev0Dialog = new TIFFElevToTiffElev0Dialog(MENU_NAME, Util.getClassName(), file, appMediator);
			tiffElevToTiffElev0Dialog.initialize();
			tiffElevToTiffElev0Dialog.pack();
			tiffElevToTiffElev0Dialog.setLocationToCenter(landFrame);
		}
		else {
			// The constructor reads settings only once, so an existing dialog must reload its
			// controls from the new parameter file here.
			tiffElevToTiffElev0Dialog.updateIni(true, file);
			tiffElevToTiffElev0Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect3d) {
		if (!hasLicense) {
			// Without a license the run still goes ahead; only this warning is written.
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		process01();
		return true;
	}

	/**
	 * 入力と出力を確認して、ファイル毎に保存し直す
	 */
	private void process01() {
		TIFElevSaveOption option = new TIFElevSaveOption();
		// The tag flag is only ever switched off here; a checked box leaves the option's own
		// default in place.
		if (!tiffElevToTiffElev0Dialog.isAppendTag34735()) {
			option.setAppendTag34735False();
		}
		option.setSaveWorldFile(tiffElevToTiffElev0Dialog.isSaveWorldFile());
		// Applied only to sources that record no coordinate system: the chosen plane number (combo
		// index 8 gives 9) or EPSG_BL for latitude/longitude.
		int coordSystemDefault = tiffElevToTiffElev0Dialog.isCoordSystemXy()
				? tiffElevToTiffElev0Dialog.getCoordSystemNumber() : EPSG_BL;

		String openTif = tiffElevToTiffElev0Dialog.getOpenTif();
		String saveTif = tiffElevToTiffElev0Dialog.getSaveTif();
		if (tiffElevToTiffElev0Dialog.isFileOrFolderFile()) {
			File fileOpen = new File(openTif);
			if (!fileOpen.isFile()) {
				landReport.report(Reportable.WARNING, fileOpen.getAbsolutePath() + " がありません");
				return;
			}
			if (!StringUtil.isSameExtension(saveTif, "tif")) {
				saveTif += ".tif";
			}
			convertFile(fileOpen, new File(saveTif), coordSystemDefault, option, hasLicense, landReport);
			return;
		}
		File folderOpen = new File(openTif);
		File folderSave = new File(saveTif);
		// The output folder is not created and must already exist; the input folder is only
		// checked through the list below.
		if (!folderSave.isDirectory()) {
			landReport.report(Reportable.WARNING, folderSave.getAbsolutePath() + " 出力フォルダがありません");
			return;
		}
		File[] files = TIFFileUtil.listupTifFiles(folderOpen, landReport);
		if (files == null || files.length == 0) {
			landReport.report(Reportable.WARNING, folderOpen.getAbsolutePath() + " 該当するファイルがありません");
			return;
		}
		int count = 0;
		measureCountAll = files.length;
		// measureCanceled is tested only between files, so a cancel takes effect after the current
		// file finishes.
		for (int i = 0; i < files.length && !measureCanceled; i++) {
			measureCountCurrent = i;
			measureString0 = (i + 1) + " / " + files.length + " " + files[i].getName();
			// Each output keeps its input's file name inside the save folder; count grows only
			// when convertFile returns true.
			if (convertFile(files[i], new File(folderSave, files[i].getName()), coordSystemDefault, option, hasLicense, landReport)) {
				count++;
			}
			appMediator.showReportLastRow();
		}
		landReport.report(Reportable.REPORT, "保存したファイルの数 = " + count);
	}

	/**
	 * 1つのTIFF(標高)を読み、標高の有る画素を標準のTIFF(標高)に保存する。
	 * @param coordSystemDefault TIFFに座標系の記録が無いときの系番号（緯度経度は6668）
	 * @return 保存できればtrue
	 */
	static boolean convertFile(File fileOpen, File fileSave, int coordSystemDefault,
			TIFElevSaveOption option, boolean hasLicense, Reportable reportable) {
		final ArrayList<Point3d> list = new ArrayList<Point3d>();
		// Handed to readElevation; its two entries then go unchanged to saveTifElev.
		double[] pitch = new double[2];
		TIFElevReadInfo info = TIFElevReadUtil.readElevation(fileOpen, 0, new PointProcessor() {
			public void processXyz(double x, double y, double z) {
				// Only values strictly above TIFF_UNDEF_VALUE are kept, so pixels at the undefined
				// value never reach the saved points.
				if (z > TIFElevDef.TIFF_UNDEF_VALUE) {
					list.add(new Point3d(x, y, z));
				}
			}
		}, null, null, null, pitch, reportable, true);
		if (info == null) {
			return false;
		}
		if (list.isEmpty()) {
			reportable.report(Reportable.WARNING, fileOpen.getAbsolutePath() + " 標高が定義された点がありません");
			return false;
		}
		int coordSystem = info.getCoordSystemNumber();
		// A value of 0 means no recorded coordinate system and selects the dialog's fallback.
		if (coordSystem == 0) {
			coordSystem = coordSystemDefault;
		}
		Point3d[] points = list.toArray(new Point3d[list.size()]);
		return TIFElevSaveUtil.saveTifElev(coordSystem, pitch[0], pitch[1], points, TIFElevDef.TIFF_UNDEF_VALUE,
				fileSave, option, hasLicense, reportable);
	}
}
