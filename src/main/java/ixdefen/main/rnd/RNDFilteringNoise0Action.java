/*
 * Thins RND point clouds by keeping one point per square grid cell of side samplingSize: the
 * lowest-Z point when the minimum option is set, otherwise the highest. Settings come from a
 * dialog, either interactively through processDialog or from an ini file through
 * processDialogForBatch. Control then runs process00 through process06, which read and report the
 * settings, optionally build a polygon tile, and handle one file or every RND file in a folder.
 * Each file's points are bucketed by processRndPoint into shared instance fields and then written
 * out. Finally blocks reset those fields after each file and each run.
 */
package ixdefen.main.rnd;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.file.rnd.RNDData;
import ixdefen.file.rnd.RNDFileFilter;
import ixdefen.file.rnd.RNDPoint;
import ixdefen.file.rnd.RNDPointUtil;
import ixdefen.file.rnd.RNDReadUtil;
import ixdefen.file.rnd.RNDWriteUtil;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.DialogSave;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * RNDの簡易フィルタリング
 */
public class RNDFilteringNoise0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L; //警告回避

	private final static String MENU_NAME = "RNDを簡易フィルタリング";
	/**
	 * Created lazily on first use and reused afterwards; every processing parameter read in
	 * process02 and process03 comes from it.
	 */
	private RNDFilteringNoise0Dialog rndFiteringNoise0Dialog;

	/**
	 * Only isElevationMin drives the choice in processRndPoint; when it is false the highest Z is
	 * kept.
	 */
	private boolean isElevationMin;
	private boolean isElevationMax;
	/**
	 * Cell edge length in metres, used to turn X and Y into integer cell indices.
	 */
	private double samplingSize;

	//格子点のキーごとに採用した点と、それ以外の点
	private HashMap<String, RNDPoint> hashMap_target = null;
	/**
	 * Receives points that lose their cell to another point; it is null when no "others" output is
	 * requested, so every add is guarded.
	 */
	private ArrayList arrayList_others = null;

	public RNDFilteringNoise0Action(boolean hasLicense0, AppMediator appMediator0) {
		super(MENU_NAME, hasLicense0, appMediator0);
	}

	/**
	 * Either check can grant the license, and nothing here sets it back to false.
	 */
	private void processCheckLicense() {
		if (OptOpt.optionAerotech()) {
			hasLicense = true;
		}

		//ライセンスコードがあればライセンスありとする
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {
		processCheckLicense();

		// Without a license the user must confirm; declining returns false so no processing
		// starts, and hasLicense is later passed to saveRndFile.
		if (!hasLicense) {
			boolean isYes = appMediator.showConfirmDialog(MENU_NAME
					, "ライセンスが設定されていないので、一部の情報を改変します");
			if (!isYes) {
				return false;
			}
		}

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// The first call builds, packs and centres the dialog; later calls reuse the instance and
		// only call initialize.
		if (rndFiteringNoise0Dialog == null) {
			rndFiteringNoise0Dialog = new RNDFilteringNoise0Dialog(MENU_NAME, className, null, appMediator);
			rndFiteringNoise0Dialog.initialize();
			rndFiteringNoise0Dialog.pack();
			rndFiteringNoise0Dialog.setLocationToCenter(landFrame);
		} else {
			rndFiteringNoise0Dialog.initialize();
		}
		rndFiteringNoise0Dialog.setVisible(true);

		//OKでない場合で処理を終わる
		if (!rndFiteringNoise0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	* バッチ処理用のインタフェース
	*/
	public void processDialogForBatch(File in_rndIniFile, Reportable reportable0) {
		// Unlike processDialog, there is no confirmation and the dialog is never shown; the ini
		// file reaches the dialog through the constructor on first use or through updateIni
		// afterwards.
		processCheckLicense();

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		if (rndFiteringNoise0Dialog == null) {
			rndFiteringNoise0Dialog = new RNDFilteringNoise0Dialog(MENU_NAME, className, in_rndIniFile, appMediator);
			rndFiteringNoise0Dialog.initialize();
			rndFiteringNoise0Dialog.pack();
			rndFiteringNoise0Dialog.setLocationToCenter(landFrame);
		} else {
			rndFiteringNoise0Dialog.updateIni(true, in_rndIniFile);
			rndFiteringNoise0Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo_Double, Rect3d rect3d_extract) {

		// Any early stop inside the chain still yields true here.
		process01(checkInfo, checkInfo_Double, rect3d_extract);

		return true;
	}

	/**
	 * メイン処理
	 */
	private void process01(CheckInfo checkInfo, CheckInfo checkInfo_Double, Rect3d rect3d_extract) {
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName+" - ライセンスが設定されていません");
		}

		// The map and list are cleared even if processing throws.
		try {
			process02(checkInfo, checkInfo_Double, rect3d_extract);
		} finally {
			hashMap_target = null;
			arrayList_others = null;
		}
	}

	/**
	 * Valid only while process02 runs, where they are set from the dialog and reset in its finally
	 * block; processRndPoint reads them for every point.
	 */
	private boolean isOpenFile_private = false;
	private TriPointTile triPointTile_private = null;
	private boolean isPolygonInside_private = false;
	private boolean isPolygonOutside_private = false;

	/**
	 * メイン処理
	 */
	private void process02(CheckInfo checkInfo, CheckInfo checkInfo_Double, Rect3d rect3d_extract) {

		// Read on every run, so dialog changes take effect on the next execution.
		samplingSize = rndFiteringNoise0Dialog.getSamplingSize();
		isElevationMin = rndFiteringNoise0Dialog.isElevationMin();
		isElevationMax = rndFiteringNoise0Dialog.isElevationMax();
		landReport.report(Reportable.REPORT, "サンプリングの矩形サイズ(メートル) = " + samplingSize);
		landReport.report(Reportable.REPORT, "最も低いZ値 = " + isElevationMin);
		landReport.report(Reportable.REPORT, "最も高いZ値 = " + isElevationMax);

		boolean isSaveFileSuffix = rndFiteringNoise0Dialog.isSaveFileSuffix();
		String saveFileSuffix = rndFiteringNoise0Dialog.getSaveFileSuffix();
		landReport.report(Reportable.REPORT, "接尾辞 = " + isSaveFileSuffix);
		if (isSaveFileSuffix) {
			landReport.report(Reportable.REPORT, "接尾辞 = " + saveFileSuffix);
		}

		try {
			isOpenFile_private = rndFiteringNoise0Dialog.isOpenFile();
			landReport.report(Reportable.REPORT, "範囲指定 = " + isOpenFile_private);

			// Reset first so an earlier polygon cannot leak in; if the range option is on but no
			// path is given, the tile stays null and no polygon filtering happens.
			triPointTile_private = null;
			if (isOpenFile_private) {
				String openFilePoly = rndFiteringNoise0Dialog.getOpenFile();
				if (openFilePoly != null && openFilePoly.length() > 0) {
					landReport.report(Reportable.REPORT, "範囲指定 = " + openFilePoly);
					int floatCoordSystem = rndFiteringNoise0Dialog.getCoordSystemNumber();
					landReport.report(Reportable.REPORT, "平面直角座標系 = " + floatCoordSystem);

					// A null tile ends the whole run before any RND file is read.
					triPointTile_private = DifferentExtensions.createTriPointTile(
							2, openFilePoly, floatCoordSystem, checkInfo, appMediator);
					if (triPointTile_private == null) {
						return;
					}

					// In processRndPoint, points inside the polygon are filtered only if
					// isPolygonInside is set, and points outside only if isPolygonOutside is set;
					// every other point bypasses filtering.
					isPolygonInside_private = rndFiteringNoise0Dialog.isPolygonInside();
					isPolygonOutside_private = rndFiteringNoise0Dialog.isPolygonOutside();

					landReport.report(Reportable.REPORT, "ポリゴンの内側 = " + isPolygonInside_private);
					landReport.report(Reportable.REPORT, "ポリゴンの外側 = " + isPolygonOutside_private);
				}
			}

			process03(checkInfo, checkInfo_Double, rect3d_extract);
		} finally {
			isOpenFile_private = false;
			triPointTile_private = null;
			isPolygonInside_private = false;
			isPolygonOutside_private = false;
		}
	}

	/**
	 * メイン処理
	 */
	private void process03(CheckInfo checkInfo, CheckInfo checkInfo_Double, Rect3d rect3d_extract) {
		// A null or empty input path stops the run with a warning.
		String openRnd = rndFiteringNoise0Dialog.getOpenRnd();
		if (openRnd != null && openRnd.length() != 0) {
		} else {
			landReport.report(Reportable.WARNING, "入力のRNDが指定されていません");
			return;
		}

		if (rndFiteringNoise0Dialog.isFileOrFolderFile()) {
			//RNDが1つのファイルの場合

			File rndFile = new File(openRnd);
			if (!rndFile.exists()) {
				landReport.report(Reportable.WARNING, openRnd+" ファイルがありません");
				return;
			}
			if (!rndFile.isFile()) {
				landReport.report(Reportable.WARNING, openRnd+" ファイルではありません");
				return;
			}

			File saveFile0 = null;
			// The output path is resolved against the input through processSaveIsFolder, and
			// ".rnd" is added unless already present, e.g. "out" becomes "out.rnd"; an empty path
			// leaves the file null and skips that output.
			String saveRnd0 = rndFiteringNoise0Dialog.getSaveRndTarget();
			if (saveRnd0 != null && saveRnd0.length() > 0) {
				saveRnd0 = DialogSave.processSaveIsFolder(openRnd, saveRnd0);
				if (!StringUtil.isSameExtension(saveRnd0, "rnd")) {
					saveRnd0 = saveRnd0 + ".rnd";
				}
				saveFile0 = new File(saveRnd0);
			}

			File saveFile1 = null;
			String saveRnd1 = rndFiteringNoise0Dialog.getSaveRndOthers();
			if (saveRnd1 != null && saveRnd1.length() > 0) {
				saveRnd1 = DialogSave.processSaveIsFolder(openRnd, saveRnd1);
				if (!StringUtil.isSameExtension(saveRnd1, "rnd")) {
					saveRnd1 = saveRnd1 + ".rnd";
				}
				saveFile1 = new File(saveRnd1);
			}
			process04(rndFile, saveFile0, saveFile1, checkInfo, checkInfo_Double, rect3d_extract);
		} else {
			//RNDがフォルダの場合
			File folder_rndIn = new File(openRnd);
			// A null result means the folder could not be listed, so nothing is processed.
			File[] rndFiles = RNDFileFilter.listRndFiles(folder_rndIn, landReport);
			if (rndFiles == null) {
				return;
			}
			landReport.report(Reportable.REPORT, "入力フォルダ = " + folder_rndIn.getAbsolutePath());

			File folder_rndOut0 = null;
			String saveRnd0 = rndFiteringNoise0Dialog.getSaveRndTarget();
			// Each given output folder must already exist; a missing one aborts before any file is
			// processed.
			if (saveRnd0 != null && saveRnd0.length() > 0) {
				folder_rndOut0 = new File(saveRnd0);
				if (!folder_rndOut0.exists()) {
					landReport.report(Reportable.WARNING, folder_rndOut0.getAbsolutePath() + " フォルダがありません");
					return;
				}
				landReport.report(Reportable.REPORT, "RNDの出力フォルダ = " + folder_rndOut0.getAbsolutePath());
			}

			File folder_rndOut1 = null;
			String saveRnd1 = rndFiteringNoise0Dialog.getSaveRndOthers();
			if (saveRnd1 != null && saveRnd1.length() > 0) {
				folder_rndOut1 = new File(saveRnd1);
				if (!folder_rndOut1.exists()) {
					landReport.report(Reportable.WARNING, folder_rndOut1.getAbsolutePath() + " フォルダがありません");
					return;
				}
				landReport.report(Reportable.REPORT, "RNDの出力フォルダ = " + folder_rndOut1.getAbsolutePath());
			}

			rndFiteringNoise0Dialog.isSaveFileSuffix();
			String saveFileSuffix = rndFiteringNoise0Dialog.getSaveFileSuffix();

			//プログレスの設定
			measureCountAll = rndFiles.length;
			for (int i = 0; i < rndFiles.length; i++) {
				measureCountCurrent = i;
				measureString0 = (i + 1) + " / " + rndFiles.length + " " + rndFiles[i].getName();

				File rndFileOut_target = null;
				File rndFileOut_others = null;
				// Output names are the body name plus the suffix plus ".rnd", e.g. body "a" and
				// suffix "_f" give "a_f.rnd"; the same name is used in both output folders.
				String rndFile_body = StringUtil.getBodyName(rndFiles[i].getName());
				if (folder_rndOut0 != null) {
					rndFileOut_target = new File(folder_rndOut0, rndFile_body+saveFileSuffix+".rnd");
				}
				if (folder_rndOut1 != null) {
					rndFileOut_others = new File(folder_rndOut1, rndFile_body+saveFileSuffix+".rnd");
				}

				process04(rndFiles[i], rndFileOut_target, rndFileOut_others, checkInfo, checkInfo_Double, rect3d_extract);
			}
		}
	}

	/**
	 * Allocated only when a polygon tile exists; it holds points the polygon filter excludes from
	 * thinning.
	 */
	private ArrayList arrayList_out_of_range = null;

	/**
	 * メイン処理
	 */
	private void process04(File rndFile, File rndFile_target, File rndFile_others, CheckInfo checkInfo, CheckInfo checkInfo_Double, Rect3d rect3d_extract) {

		// Fresh collections for each file keep cells from different files apart; the large initial
		// capacity reduces rehashing for big clouds.
		hashMap_target = new HashMap<>(10_000_000);
		if (rndFile_others != null) {
			arrayList_others = new ArrayList<>(10_000_000);
		}
		if (triPointTile_private != null) {
			arrayList_out_of_range = new ArrayList<>(10_000_000);
		}

		try {
			process05(rndFile, rndFile_target, rndFile_others, checkInfo, checkInfo_Double);
		} finally {
			hashMap_target = null;
			arrayList_others = null;
			arrayList_out_of_range = null;
		}
	}

	/**
	 * メイン処理
	 */
	private void process05(File rndFile, File rndFileOut_target, File rndFileOut_others, CheckInfo checkInfo, CheckInfo checkInfo_Double) {

		//入力はRNDファイル
		RNDData rnd0 = RNDReadUtil.readLandFile(rndFile, this, landReport);
		// A failed read skips only this file; in folder mode the loop moves on to the next one.
		if (rnd0 == null) {
			return;
		}

		//レポートの最終行を表示
		appMediator.showReportLastRow();

		RNDPoint[] rndPoint0 = rnd0.getRndPoint();
		if (rndPoint0 == null || rndPoint0.length == 0) {
			ErrorLog.println("RNDOpenToShp0Action::process03 rndPoint0 is null");
			return;
		}
		Chk.wrt("RNDFilteringNoise0Action::process04 rndPoint0.length = " + Fmt.insertComma(rndPoint0.length));

		//全ての点を格子点ごとに振り分ける
		for (int ix = 0; ix < rndPoint0.length; ix++) {
			processRndPoint(rndPoint0[ix]);
		}

		if (hashMap_target != null) {
			Chk.wrt("RNDFilteringNoise0Action::process04 hashMap_target = " + Fmt.insertComma(hashMap_target.size()));
		}
		if (arrayList_others != null) {
			Chk.wrt("RNDFilteringNoise0Action::process04 arrayList_others = " + Fmt.insertComma(arrayList_others.size()));
		}
		if (arrayList_out_of_range != null) {
			Chk.wrt("RNDFilteringNoise0Action::process04 arrayList_out_of_range = " + Fmt.insertComma(arrayList_out_of_range.size()));
		}

		process06(rndFileOut_target, rndFileOut_others, checkInfo, checkInfo_Double);
	}

	/**
	 * メイン処理
	 */
	private void process06(File rndFileOut_target, File rndFileOut_others, CheckInfo checkInfo, CheckInfo checkInfo_Double) {

		if (rndFileOut_target != null) {
			RNDPoint[] rndPoint_target = null;
			// An empty map leaves the array null, so only out-of-range points can still be
			// written.
			if (!hashMap_target.isEmpty()) {
				rndPoint_target = RNDPointUtil.systemArraycopy(hashMap_target.values().toArray());
			}

			// Points excluded by the polygon filter are appended unchanged after the thinned
			// points, so they pass into the target file as they are.
			if (isOpenFile_private && arrayList_out_of_range != null && !arrayList_out_of_range.isEmpty()) {
				RNDPoint[] rndPoint_out_of_range = RNDPointUtil.systemArraycopy(arrayList_out_of_range);
				rndPoint_target = RNDPointUtil.systemArraycopy(rndPoint_target, rndPoint_out_of_range);
			}

			// Nothing is written when there are neither thinned nor out-of-range points.
			if (rndPoint_target == null) {
				ErrorLog.println("RNDFilteringNoise0Action::process06 rndPoint0 is null");
				return;
			}

			RNDWriteUtil.saveRndFile(rndPoint_target, rndFileOut_target, hasLicense, this, landReport);
		}

		// The others file is written only if at least one point was displaced.
		if (rndFileOut_others != null && arrayList_others != null && !arrayList_others.isEmpty()) {
			RNDPoint[] rndPoint_others = RNDPointUtil.systemArraycopy(arrayList_others);
			RNDWriteUtil.saveRndFile(rndPoint_others, rndFileOut_others, hasLicense, this, landReport);
		}

		appMediator.showReportLastRow();
	}

	/**
	 * RNDPointの順次処理
	 */
	public void processRndPoint(RNDPoint point) {
		double x = point.getCoordX();
		double y = point.getCoordY();
		double z = point.getCoordZ();

		// Points the polygon filter excludes are set aside and skip grid thinning entirely.
		if (isOpenFile_private && triPointTile_private != null && arrayList_out_of_range != null) {
			if (triPointTile_private.isInTriangle(x, y)) {
				if (!isPolygonInside_private) {
					arrayList_out_of_range.add(point);
					return;
				}
			} else {
				if (!isPolygonOutside_private) {
					arrayList_out_of_range.add(point);
					return;
				}
			}
		}

		//ハッシュマップの格子点を算出
		int ix_target = Geom1d.getIntFromCoorddinate(x, samplingSize);
		int iy_target = Geom1d.getIntFromCoorddinate(y, samplingSize);
		String key_target = ix_target + "/" + iy_target;

		// The comparisons are strict, so on equal Z the stored point stays and the new one goes to
		// others.
		if (hashMap_target.containsKey(key_target)) {
			RNDPoint rndPoint_in = hashMap_target.get(key_target);
			double z_max = rndPoint_in.getCoordZ();

			// Example in minimum mode: the cell holds Z=5; a new Z=3 replaces it and 5 goes to
			// others, while a new Z=7 goes to others.
			if (isElevationMin) {
				if (z < z_max) {
					hashMap_target.remove(rndPoint_in);
					hashMap_target.put(key_target, point);
					if (arrayList_others != null) {
						arrayList_others.add(rndPoint_in);
					}
				} else {
					if (arrayList_others != null) {
						arrayList_others.add(point);
					}
				}
			} else {
				// Otherwise the highest Z is kept by the mirrored rule.
				if (z > z_max) {
					hashMap_target.remove(rndPoint_in);
					hashMap_target.put(key_target, point);
					if (arrayList_others != null) {
						arrayList_others.add(rndPoint_in);
					}
				} else {
					if (arrayList_others != null) {
						arrayList_others.add(point);
					}
				}
			}
		} else {
			// The first point of a cell is stored directly and is never added to others.
			hashMap_target.put(key_target, point);
		}
	}
}
