/*
 * Compares two folders of DM files pair by pair and writes the elements of one file that have no
 * counterpart in the other file into a new DM file. A dialog supplies the folders and a set of
 * attribute flags. The process02 to process07 chain then runs in a fixed order: report the flags,
 * validate the folders, list the files, pair them by name, read both files, and diff in each
 * direction whose output folder was given. Reference elements are grouped into maps keyed by
 * processCreateKey. Polylines are matched by geometric subtraction through LineSubtract, and
 * tuples of record types 3 to 7 are matched by coordinate lookup through PointChecker. The dialog
 * field is shared state read throughout the chain and by the key builder, so processDialog or
 * processDialogForBatch must create it before process00 runs.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.check.LineSubtract;
import ixdefen.check.PointChecker;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMArc;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.file.dm.DMWriter;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * Menu action that drives the folder-to-folder DM difference run; progress, license state and the
 * report sink come from the superclass.
 */
public class DMOldNewSaveDiff3Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "DMとDMを比較(CityGML)";

	/**
	 * Tolerance on the 2D length difference, in the data's coordinate units, below which a single
	 * remaining piece still counts as the same line; for example a difference of 0.0004 matches
	 * and 0.002 does not.
	 */
	private static final double LENGTH_1_MM = 0.001;

	/**
	 * Angle tolerances in degrees passed to DMDirection.isSamePointsAngle when comparing record
	 * type 6 tuples.
	 */
	private static final double DEGREE_ONE = 1.0d;

	private static final double DEGREE_FIVE = 5.0d;

	/**
	 * Created on first use and then reused; each later entry calls initialize() again so the
	 * reused dialog is reset before it is shown or used.
	 */
	private DMOldNewSaveDiff3Dialog dmOldNewSaveDiff3Dialog;

	public DMOldNewSaveDiff3Action(boolean visible, AppMediator appMediator) {
		super(MENU_NAME, visible, appMediator);
	}

	/**
	 * Only ever sets hasLicense to true and never clears it, so once a license is seen the flag
	 * holds for the rest of this instance's life.
	 */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	// メニュー選択時の処理
	@Override
	public boolean processDialog() {
		// The license is checked before the dialog opens so the warning matches the current
		// setting; the run still goes ahead without a license.
		processCheckLicense();
		if (!hasLicense) {
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので一部の情報しか保存しません");
		}
		String defaultTitle = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (dmOldNewSaveDiff3Dialog == null) {
			dmOldNewSaveDiff3Dialog = new DMOldNewSaveDiff3Dialog(MENU_NAME,
					defaultTitle, null, appMediator);
			dmOldNewSaveDiff3Dialog.initialize();
			dmOldNewSaveDiff3Dialog.pack();
			// landFrameの中央へ表示
			dmOldNewSaveDiff3Dialog.setLocationToCenter(landFrame);
		} else {
			dmOldNewSaveDiff3Dialog.initialize();
		}
		dmOldNewSaveDiff3Dialog.setVisible(true);
		// isOK is read right after setVisible returns; a cancelled dialog makes this method return
		// false so no comparison is started.
		if (!dmOldNewSaveDiff3Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * Batch variant that prepares the dialog without showing it. On first creation the initial
	 * folder goes to the constructor; on reuse it is passed through updateIni before initialize().
	 */
	public void processDialogForBatch(File initDirFile, Reportable parent) {
		processCheckLicense();
		String defaultTitle = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (dmOldNewSaveDiff3Dialog == null) {
			dmOldNewSaveDiff3Dialog = new DMOldNewSaveDiff3Dialog(MENU_NAME,
					defaultTitle, initDirFile, appMediator);
			dmOldNewSaveDiff3Dialog.initialize();
			dmOldNewSaveDiff3Dialog.pack();
			// landFrameの中央へ表示
			dmOldNewSaveDiff3Dialog.setLocationToCenter(landFrame);
		} else {
			dmOldNewSaveDiff3Dialog.updateIni(true, initDirFile);
			dmOldNewSaveDiff3Dialog.initialize();
		}
	}

	/**
	 * Always returns true; missing folders, missing files and failed saves are reported through
	 * landReport instead of through the return value.
	 */
	@Override
	public boolean process00(CheckInfo checkInfo1, CheckInfo checkInfo2,
			Rect3d clipRect) {
		process01(checkInfo1, checkInfo2, clipRect);
		return true;
	}

	private void process01(CheckInfo checkInfo1, CheckInfo checkInfo2,
			Rect3d clipRect) {
		// Without a license the run continues after this warning; the visible effect later is the
		// superimposable flag given to DMWriter.
		if (!hasLicense) {
			String mes = menuName + " - " + "ライセンスが設定されていません";
			landReport.report(Reportable.WARNING, mes);
		}
		process02(checkInfo1, checkInfo2, clipRect);
	}

	/**
	 * 1. ダイアログに入力された各比較項目
	 */
	private void process02(CheckInfo checkInfo1, CheckInfo checkInfo2,
			Rect3d clipRect) {
		// These values are only logged here; processCreateKey reads the same dialog flags again
		// for every element, so the report shows which attributes take part in matching.
		boolean region_kind = dmOldNewSaveDiff3Dialog.isDiffRegionClass();
		landReport.report(Reportable.REPORT, "地域分類 = " + region_kind);

		boolean info_kind = dmOldNewSaveDiff3Dialog.isDiffInfoClass();
		landReport.report(Reportable.REPORT, "情報分類 = " + info_kind);

		boolean layer_level = dmOldNewSaveDiff3Dialog.isDiffLayerLevel();
		landReport.report(Reportable.REPORT, "階層レベル = " + layer_level);

		boolean actual_data_kind = dmOldNewSaveDiff3Dialog
				.isDiffRealDataKind();
		landReport.report(Reportable.REPORT, "実データ区分 = " + actual_data_kind);

		boolean precise_kind = dmOldNewSaveDiff3Dialog.isDiffPreciseKind();
		landReport.report(Reportable.REPORT, "精度区分 = " + precise_kind);

		boolean annotation_kind = dmOldNewSaveDiff3Dialog
				.isDiffAnnotationKind();
		landReport.report(Reportable.REPORT, "注記区分 = " + annotation_kind);

		boolean shift_kind = dmOldNewSaveDiff3Dialog.isDiffShiftKind();
		landReport.report(Reportable.REPORT, "転位区分 = " + shift_kind);

		boolean hidden = dmOldNewSaveDiff3Dialog.isDiffHidden();
		landReport.report(Reportable.REPORT, "間断区分 = " + hidden);

		boolean attr_value = dmOldNewSaveDiff3Dialog.isDiffAttribute();
		landReport.report(Reportable.REPORT, "属性数値 = " + attr_value);

		boolean attr_type = dmOldNewSaveDiff3Dialog.isDiffAttributeClassification();
		landReport.report(Reportable.REPORT, "属性区分 = " + attr_type);

		boolean attr_type_classification = dmOldNewSaveDiff3Dialog.isDiffAttributeDataFormat();
		landReport.report(Reportable.REPORT, "属性データの書式 = " + attr_type_classification);

		boolean get_date = dmOldNewSaveDiff3Dialog.isDiffDateGet();
		landReport.report(Reportable.REPORT, "取得年月 = " + get_date);

		boolean update_get_date = dmOldNewSaveDiff3Dialog.isDiffDateUpdate();
		landReport.report(Reportable.REPORT, "更新の取得年月 = " + update_get_date);

		boolean delete_date = dmOldNewSaveDiff3Dialog.isDiffDateDelete();
		landReport.report(Reportable.REPORT, "消去年月 = " + delete_date);

		boolean free_space = dmOldNewSaveDiff3Dialog.isDiffFreeSpace();
		landReport.report(Reportable.REPORT, "空き領域 = " + free_space);

		// Direction tuples (record type 6) use these three options in priority order at comparison
		// time: same coordinates first, then the 1 degree test, then the 5 degree test.
		boolean e_point = dmOldNewSaveDiff3Dialog.isTypeE6SameCoordinate();
		boolean e1 = dmOldNewSaveDiff3Dialog.isTypeE6DegreeLessThanOne();
		boolean e5 = dmOldNewSaveDiff3Dialog.isTypeE6DegreeLessThanFive();
		landReport.report(Reportable.REPORT, "方向を示す座標が同じ = " + e_point);
		landReport.report(Reportable.REPORT, "方向を示す座標の角度の差が１度以下 = " + e1);
		landReport.report(Reportable.REPORT, "方向を示す座標の角度の差が5度以下 = "
				+ e5);

		process03(checkInfo1, checkInfo2, clipRect);
	}

	/**
	 * 2. ダイアログに入力された各項目チェックを行う
	 */
	private void process03(CheckInfo checkInfo1, CheckInfo checkInfo2,
			Rect3d clipRect) {
		// Both input folders must exist; if either is missing the whole run stops with a warning
		// before any file is read.
		String targetDir0 = dmOldNewSaveDiff3Dialog.getOpenDmTarget();
		File targetDir = new File(targetDir0);
		if (!targetDir.exists()) {
			String mes = targetDir.getAbsolutePath() + " フォルダがありません";
			landReport.report(Reportable.WARNING, mes);
			return;
		}
		String referDir0 = dmOldNewSaveDiff3Dialog.getOpenDmRefer();
		File referDir = new File(referDir0);
		if (!referDir.exists()) {
			String mes = referDir.getAbsolutePath() + "フォルダがありません";
			landReport.report(Reportable.WARNING, mes);
			return;
		}
		// An output folder is optional: a null or empty path leaves it null and process07 skips
		// that direction, but a non-empty path that does not exist stops the run.
		File targetOutput = null;
		String targetOutput0 = dmOldNewSaveDiff3Dialog.getSaveDmTarget();
		if (targetOutput0 != null && targetOutput0.length() > 0) {
			targetOutput = new File(targetOutput0);
			if (!targetOutput.exists()) {
				String mes = targetOutput.getAbsolutePath() + " フォルダがありません";
				landReport.report(Reportable.WARNING, mes);
				return;
			}
		}
		File referOutput = null;
		String referOutput0 = dmOldNewSaveDiff3Dialog.getSaveDmRefer();
		if (referOutput0 != null && referOutput0.length() > 0) {
			referOutput = new File(referOutput0);
			if (!referOutput.exists()) {
				String mes = referOutput.getAbsolutePath() + " フォルダがありません";
				landReport.report(Reportable.WARNING, mes);
				return;
			}
		}
		process04(targetDir, referDir, targetOutput, referOutput, checkInfo1,
				checkInfo2);
	}

	/**
	 * 3. 対象のDMファイルのリストを取得する
	 */
	private void process04(File targetDir, File referDir, File targetOutput,
			File referOutput, CheckInfo checkInfo1, CheckInfo checkInfo2) {
		// 対象のDMリスト
		File[] targetDmFiles = DMFileUtil.listupDmFiles(targetDir, landReport);
		// An empty or missing file list on either side stops the run, because no target file could
		// be paired.
		if (targetDmFiles == null || targetDmFiles.length == 0) {
			String mes = targetDir.getAbsolutePath() + " フォルダにはDMファイルがありません";
			landReport.report(Reportable.WARNING, mes);
			return;
		}
		// 参照のDMリスト
		File[] referDmFiles = DMFileUtil.listupDmFiles(referDir, landReport);
		if (referDmFiles == null || referDmFiles.length == 0) {
			String mes = referDir.getAbsolutePath() + " フォルダにはDMファイルがありません";
			landReport.report(Reportable.WARNING, mes);
			return;
		}
		// Progress fields come from the superclass. The current index is zero-based while the
		// label is one-based; for example, i = 0 of 12 files gives "1 / 12 <name>".
		measureCountAll = targetDmFiles.length;
		for (int i = 0; i < targetDmFiles.length; i++) {
			measureCountCurrent = i;
			measureString0 = "" + (i + 1) + " / " + targetDmFiles.length + " "
					+ targetDmFiles[i].getName();
			process05(targetDmFiles[i], referDir, referDmFiles, targetOutput,
					referOutput, checkInfo1, checkInfo2);
		}
	}

	/**
	 * 4. 各DMファイルに対する参照DMファイルを取得する
	 */
	private void process05(File targetFile, File referDir, File[] referDmFiles,
			File targetOutput, File referOutput, CheckInfo checkInfo1,
			CheckInfo checkInfo2) {
		// Linear scan for the first reference file whose name equals the target name ignoring
		// case, so "A01.dm" pairs with "a01.DM"; an unpaired target is reported and skipped.
		String targetName = targetFile.getName();
		for (int i = 0; i < referDmFiles.length; i++) {
			String referName = referDmFiles[i].getName();
			if (referName.compareToIgnoreCase(targetName) == 0) {
				process06(targetFile, referDmFiles[i], targetOutput,
						referOutput, checkInfo1, checkInfo2);
				return;
			}
		}
		String mes = "フォルダ " + referDir.getAbsolutePath() + " には "
				+ targetName + " がありません";
		landReport.report(Reportable.WARNING, mes);
	}

	/**
	 * 5. DMファイルを読み込んで対象はチェック情報に書き込む
	 */
	private void process06(File targetFile, File referFile, File targetOutput,
			File referOutput, CheckInfo checkInfo1, CheckInfo checkInfo2) {
		DMData targetDmData = DMReadAction.createDmData(targetFile, appMediator);
		// A file that cannot be read ends the work for this pair only; the loop in process04 moves
		// on to the next target.
		if (targetDmData == null) {
			return;
		}
		DMData referDmData = DMReadAction.createDmData(referFile, appMediator);
		if (referDmData == null) {
			return;
		}
		// Adds one entry to checkInfo1 per compared pair, numbered by the running
		// consecutiveChecked counter and outlined by the target's bounding box.
		Rect3d box = targetDmData.getBoundingBox();
		Polyline3d boxPolyline = box.createPolyline3dBox1();
		Point3d p = box.createPoint3d();
		consecutiveChecked++;
		checkInfo1.addInfo(consecutiveChecked, "比較 " + targetDmData.getFileName(),
				boxPolyline, p, boxPolyline);

		process07(targetDmData, referDmData, targetOutput, referOutput,
				checkInfo1, checkInfo2);
	}

	/**
	 * 6. 対象と参照の間の処理行い、差分をファイルに出力する
	 */
	private void process07(DMData targetDmData, DMData referDmData,
			File targetOutput, File referOutput, CheckInfo checkInfo1,
			CheckInfo checkInfo2) {
		landReport.report(Reportable.SEPARATOR, "");
		landReport.report(Reportable.REPORT, "対象DMデータファイル(入力) : "
				+ targetDmData.getFullName());
		landReport.report(Reportable.REPORT, "参照DMデータファイル(入力) : "
				+ referDmData.getFullName());
		// Target direction: process08 keys the reference data and classifies the target. Unmatched
		// target elements are saved under targetOutput with the target's file name, using the
		// target's record layout flags so the output keeps its format.
		if (targetOutput != null) {
			// targetの差分
			ArrayList targetMatchElemList = new ArrayList();
			ArrayList targetUnmatchElemList = new ArrayList();
			process08(targetDmData, referDmData, targetMatchElemList,
					targetUnmatchElemList, checkInfo1);
			boolean is3D0 = targetDmData.getContourIs3DRecord();
			boolean has_coord = targetDmData.getPointHasCoordRecord();
			boolean add0dPoint = targetDmData.getTypicalPointZero();
			boolean spaceAttr = targetDmData.getAttributeValueSpace();
			if (targetUnmatchElemList.isEmpty()) {
				landReport.report(Reportable.REPORT, "対象について、参照にない要素はありません");
			} else {
				DMData saveDmData = targetDmData.createForTin();
				processCopyElements(targetUnmatchElemList, saveDmData, null);
				int saveElemCount = saveDmData.getElementCount();
				File saveFile = new File(targetOutput, targetDmData.getFileName());
				String saveSpec = saveFile.getAbsolutePath();
				DMWriter dmWriter = new DMWriter(saveDmData, is3D0, has_coord,
						add0dPoint, spaceAttr);
				// 1 marks data read from an extended DM file, 0 a plain one; the writer receives
				// the superimposable flag whenever no license is set.
				int dmType = targetDmData.isFromExtendDm() ? 1 : 0;
				boolean superimposable0 = !hasLicense;
				// DMファイルの保存
				boolean success = dmWriter.writeDmFile(saveSpec, dmType,
						landReport, superimposable0);
				if (success) {
					String saveCountString0 = "要素数=" + Fmt.insertComma(saveElemCount);
					landReport.reportSave(saveFile, saveCountString0);
				} else {
					String mes = saveFile + " 保存できませんでした";
					landReport.report(Reportable.REPORT, mes);
				}
			}
		}
		// Reverse direction with the arguments swapped: the target data is keyed and the reference
		// data is classified, so each direction builds its own maps from scratch.
		if (referOutput != null) {
			// referの差分
			ArrayList referMatchElemList = new ArrayList();
			ArrayList referUnmatchElemList = new ArrayList();
			process08(referDmData, targetDmData, referMatchElemList,
					referUnmatchElemList, checkInfo1);
			boolean is3D0 = referDmData.getContourIs3DRecord();
			boolean has_coord = referDmData.getPointHasCoordRecord();
			boolean add0dPoint = referDmData.getTypicalPointZero();
			boolean spaceAttr = referDmData.getAttributeValueSpace();
			if (referUnmatchElemList.isEmpty()) {
				landReport.report(Reportable.REPORT, "参照について、対象にない要素はありません");
			} else {
				DMData saveDmData = referDmData.createForTin();
				processCopyElements(referUnmatchElemList, saveDmData, null);
				int saveElemCount = saveDmData.getElementCount();
				File saveFile = new File(referOutput, referDmData.getFileName());
				String saveSpec = saveFile.getAbsolutePath();
				DMWriter dmWriter = new DMWriter(saveDmData, is3D0, has_coord,
						add0dPoint, spaceAttr);
				int dmType = referDmData.isFromExtendDm() ? 1 : 0;
				boolean superimposable0 = !hasLicense;
				// DMファイルの保存
				boolean success = dmWriter.writeDmFile(saveSpec, dmType,
						landReport, superimposable0);
				if (success) {
					String saveCountString0 = "要素数=" + Fmt.insertComma(saveElemCount);
					landReport.reportSave(saveFile, saveCountString0);
				} else {
					String mes = saveFile + " 保存できませんでした";
					landReport.report(Reportable.REPORT, mes);
				}
			}
		}

	}

	/**
	 * ・ダイアログに入力された各項目をチェックする
	 */
	public void process08(DMData targetDmData, DMData referDmData,
			ArrayList matchElemList, ArrayList unmatchElemList,
			CheckInfo checkInfo1) {
		// 交線抽出用ライン要素のを準備
		HashMap processorMap1 = processCreateLineSubtract(referDmData);
		// Polylines are classified first, then tuples in one pass per record type 3 to 7, each
		// pass building its own map from referDmData. Some target elements end up in neither list:
		// polylines with at most one vertex or with two equal vertices, and tuples left over when
		// processCheckPoint returns early.
		processCheckPolyline0(targetDmData, processorMap1, matchElemList,
				unmatchElemList, checkInfo1);

		// 点用の処理用データ
		processCheckPoint(3, targetDmData, referDmData,
				checkInfo1, matchElemList, unmatchElemList);
		processCheckPoint(4, targetDmData, referDmData,
				checkInfo1, matchElemList, unmatchElemList);
		processCheckPoint(5, targetDmData, referDmData,
				checkInfo1, matchElemList, unmatchElemList);
		processCheckPoint(6, targetDmData, referDmData,
				checkInfo1, matchElemList, unmatchElemList);
		processCheckPoint(7, targetDmData, referDmData,
				checkInfo1, matchElemList, unmatchElemList);

	}

	private void processCheckPolyline0(DMData targetDmData,
			HashMap processorMap, ArrayList matchElemList,
			ArrayList unmatchElemList, CheckInfo checkInfo1) {
		String targetFileName = targetDmData.getFileName();
		// getElementArray mixes all element kinds, so only non-deleted DMPolyline entries are
		// checked here.
		Object[] polylines = targetDmData.getElementArray();
		if (polylines == null) {
			return;
		}
		// 線チェック
		for (int i = 0, count = polylines.length; i < count; i++) {
			if (!(polylines[i] instanceof DMPolyline)) {
				continue;
			}
			DMPolyline targetPolyline = (DMPolyline) polylines[i];
			// 消去対象は無視
			if (targetPolyline.isDeleted()) {
				continue;
			}
			String key = processCreateKey(targetPolyline);
			// A missing group means no reference polyline shares this key (record type, class,
			// figure kind and every selected attribute), so a change in any selected attribute
			// already makes the line unmatched.
			LineSubtract processor = (LineSubtract) processorMap.get(key);
			if (processor == null) {
				unmatchElemList.add(targetPolyline);
				String mes = "DMOldNewSaveDiff3Action::processCheckPolyline0"
						+ " no match element record";
				Chk.wrt(mes);
			} else {
				processCheckPolyline1(targetPolyline, processor,
						targetFileName, matchElemList, unmatchElemList,
						checkInfo1);
			}
		}
	}

	private void processCheckPolyline1(DMPolyline targetPolyline,
			LineSubtract processor, String targetFileName,
			ArrayList matchElemList, ArrayList unmatchElemList,
			CheckInfo checkInfo1) {
		int coordN = targetPolyline.getCount();
		// Degenerate lines return without being added to either list, so they never reach the
		// output file.
		if (coordN <= 1) {
			String mes = "DMOldNewSaveDiff3Action::"+")processCheckPolyline1"
				+ " skip coordN = " + coordN;
			Chk.wrt(mes);
			return;
		}
		double[] x_array = targetPolyline.getX();
		double[] y_array = targetPolyline.getY();
		double[] z_array = targetPolyline.getZ();
		if (coordN == 2) {
			if (x_array[0] == x_array[1] && y_array[0] == y_array[1]) {
				String mes = "DMOldNewSaveDiff3Action::"+")processCheckPolyline1"
					+ " skip coordN is two and same";
				Chk.wrt(mes);
				return;
			}
		}
		// 差分チェック
		ArrayList shiftedPolyline3dList = new ArrayList();
		ArrayList subtractPolyline3dList = new ArrayList();
		// getSubtractPolyline fills the two lists; the flag passed as true is handed through
		// unchanged. A false return means no result was obtained, and the line is then treated as
		// unmatched.
		boolean complete = processor.getSubtractPolyline(coordN, x_array,
				y_array, z_array, true, shiftedPolyline3dList,
				subtractPolyline3dList);
		// 差分を取得できなかった場合は不一致として扱う
		if (complete) {
			// The line is a match only when shiftedPolyline3dList is empty and
			// subtractPolyline3dList holds exactly one polyline. That polyline's 2D length must
			// also be within LENGTH_1_MM of the target's. For example, 125.4004 against 125.4000
			// gives 0.0004 and matches, while two pieces never match.
			boolean unmatch = false;
			int subtractSize = shiftedPolyline3dList.size();
			if (subtractSize > 0) {
				unmatch = true;
			} else {
				// 1本だけで長さの差が1mm未満なら一致とする
				int shiftedSize = subtractPolyline3dList.size();
				if (shiftedSize == 1) {
					Polyline3d line = (Polyline3d) subtractPolyline3dList
							.get(0);
					double lengthDiff = line
							.getLength2D()
							- targetPolyline.getLength2D();
					if (Math.abs(lengthDiff) < LENGTH_1_MM) {
						// 一致
						unmatch = false;
					} else {
						unmatch = true;
					}
				} else {
					unmatch = true;
				}
			}
			if (unmatch) {
				// 一致しなかった線は差分ファイルに出力する
				String mes = "DMOldNewSaveDiff3Action::"+
					"processCheckPolyline1 different part for "+targetPolyline.getClassCode();
				Chk.wrt(mes);
				unmatchElemList.add(targetPolyline);
			} else {
				matchElemList.add(targetPolyline);
			}
		} else {
			unmatchElemList.add(targetPolyline);
		}
	}

	/**
	 * ２．点をチェックする処理用処理 kindはレコードタイプ
	 */
	private void processCheckPoint(int kind, DMData targetDmData,
			DMData referDmData, CheckInfo checkInfo1,
			ArrayList matchElemList, ArrayList unmatchElemList) {
		// 参照の点をキーごとに登録する
		HashMap pointCheckerMap2 = processCreatePointChecker(kind, referDmData);
		targetDmData.getFileName();
		Object[] points = targetDmData.getElementArray();
		// The direction options are read once per call and apply to every type 6 tuple in this
		// pass.
		boolean targetPoint = dmOldNewSaveDiff3Dialog.isTypeE6SameCoordinate();
		boolean equalOneActual = dmOldNewSaveDiff3Dialog
				.isTypeE6DegreeLessThanOne();
		boolean equalFiveActual = dmOldNewSaveDiff3Dialog
				.isTypeE6DegreeLessThanFive();
		for (int i = 0, count = points.length; i < count; i++) {
			// タプルか
			if (!(points[i] instanceof DMTuple)) {
				continue;
			}
			DMTuple targetTuple = (DMTuple) points[i];
			// 消去対象は無視
			if (targetTuple.isDeleted()) {
				continue;
			}
			switch (kind) {
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				// This continue belongs to the for loop, so tuples of other record types are
				// skipped until their own pass.
				if (targetTuple.getRecordType() != kind) {
					continue;
				}
				String key = processCreateKey(targetTuple);
				PointChecker pointChecker = (PointChecker) pointCheckerMap2
						.get(key);
				// No reference tuple shares this key, so the tuple is unmatched without any
				// coordinate test.
				if (pointChecker == null) {
					unmatchElemList.add(targetTuple);
					String mes = "DMOldNewSaveDiff3Action::)processCheckPoint"
							+ " no match element record";
					Chk.wrt(mes);
					continue;
				} else {
					// 記録されている座標を全て取得
					Object[] source = pointChecker.pickSourceArray(targetTuple
							.getCoordX(), targetTuple.getCoordY(), targetTuple
							.getCoordZ());
					// same is only ever set to true, so the loop amounts to "any candidate
					// matches". Scanning continues after a hit, which lets points at the same
					// coordinates with different attributes still find their partner.
					boolean same = false;
					if (source != null) {
						// 同じ座標の点を全て比較し、一つでも一致すれば一致とする
						// 他の属性が異なる同じ座標の点があるケースに対応
						for (int j = 0; j < source.length; j++) {
							switch (kind) {
							// Record types 3 and 4 are compared as DMArc through isSamePoints.
							case 3:
							case 4:
								Chk.wrt("DMOldNewSaveDiff3Action::processCheckPoint"
												+ " circle jj=" + j);
								DMArc arc = (DMArc) targetTuple;
								DMArc refArc = (DMArc) source[j];
								if (arc.isSamePoints(refArc)) {
									same = true;
								}
								break;
							case 6:
								DMDirection dir = (DMDirection) targetTuple;
								DMDirection refDir = (DMDirection) source[j];
								if (targetPoint) {
									if (dir.isSamePoints(refDir)) {
										same = true;
									}
								} else if (equalOneActual) {
									if (dir.isSamePointsAngle(refDir, DEGREE_ONE)) {
										same = true;
									}
								} else if (equalFiveActual) {
									if (dir.isSamePointsAngle(refDir, DEGREE_FIVE)) {
										same = true;
									}
								} else {
									// When none of the three direction options is set, this
									// returns from the whole method, so the current tuple and the
									// rest of this pass's tuples go into neither list.
									ErrorLog
											.println("DMOldNewSaveDiff3Action::processCheckPoint unknown");
									return;
								}
								break;
							case 7:
								DMAnnotation annotation0 = (DMAnnotation) targetTuple;
								DMAnnotation refAnnotation0 = (DMAnnotation) source[j];
								if (annotation0.isSame(refAnnotation0)) {
									same = true;
								}
								break;
							// Record type 5 has no extra test, so a type 5 tuple matches as soon
							// as any reference tuple with the same key is found at its
							// coordinates.
							default:
								same = true;
								break;
							}// switch
						}// for
						// 一致した点は保存対象からはずす
						if (same) {
							matchElemList.add(targetTuple);
						} else {
							unmatchElemList.add(targetTuple);
						}
					} else {
						unmatchElemList.add(targetTuple);
					}
				}
				break;
			default:
				Chk.wrt("DMOldNewSaveDiff3Action::processCheckPoint recordType="
						+ kind);
				break;
			}// switch
		}// for
		switch (kind) {
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			break;
		}// switch
	}// processCheckPoint

	// 点のチェッカー用のマップを作成する
	private HashMap processCreatePointChecker(int kind, DMData referDmData) {
		// One PointChecker per key, each sized with the reference data's 2D bounding box and total
		// vertex count, so every checker covers the whole reference extent.
		int totalPointCount = referDmData.getVertexCount(false);
		Rect3d box3d = referDmData.getBoundingBox();
		Rect2d box = new Rect2d(box3d.minX, box3d.minY, box3d.maxX, box3d.maxY);
		HashMap pointCheckerMap = new HashMap();
		Object[] points = referDmData.getElementArray();
		for (int i = 0, count = points.length; i < count; i++) {
			// タプルか
			if (!(points[i] instanceof DMTuple)) {
				continue;
			}
			DMTuple referTuple = (DMTuple) points[i];
			// 消去対象は無視
			if (referTuple.isDeleted()) {
				continue;
			}
			switch (kind) {
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				if (referTuple.getRecordType() != kind) {
					continue;
				}
				String pointStr = processCreateKey(referTuple);
				PointChecker pointChecker = (PointChecker) pointCheckerMap
						.get(pointStr);
				if (pointChecker == null) {
					pointChecker = new PointChecker(box, totalPointCount);
					pointCheckerMap.put(pointStr, pointChecker);
				}
				// 座標だけを比較するためのオブジェクト
				pointChecker.addPoint(referTuple.getCoordX(), referTuple
						.getCoordY(), referTuple.getCoordZ(), referTuple, true);
				break;
			default:
				Chk.wrt("DMOldNewSaveDiff3Action::"
						+ "processCreatePointChecker recordType=" + kind);
				break;
			}// switch
		}// for
		return pointCheckerMap;
	}// processCreatePointChecker

	private void processCopyElements(ArrayList elemList, DMData saveDmData,
			CheckInfo checkInfo2) {
		// The save data's element arrays are fetched once before the loop, so elements added
		// during this loop are never used as insertion anchors.
		if (elemList.size() == 0) {
			return;
		}
		Object[] saveLineArrayObj = saveDmData.getPolylineArray();
		Object[] savePointArrayObj = saveDmData.getPointArray();
		Object[] saveTupleArrayObj = saveDmData.getTupleArray();
		ArrayList skippedTupleList = new ArrayList(100);
		int targetElemCount = elemList.size();
		for (int i = 0; i < targetElemCount; i++) {
			DMElem targetElem = (DMElem) elemList.get(i);
			DMElem newElem = null;
			int classCode = targetElem.getClassCode();
			DMElem updownElem = null;
			// Searches from the end of the array of the same kind (polyline, point, or any other
			// element as tuple) for the last saved element with the same class code; that element
			// becomes the anchor for insertion.
			if (targetElem instanceof DMPolyline) {
				if (saveLineArrayObj != null) {
					// 同じクラスコードの線要素をさがす
					for (int k = saveLineArrayObj.length - 1; k >= 0; k--) {
						DMElem searchElem = (DMElem) saveLineArrayObj[k];
						if (searchElem.getClassCode() == classCode) {
							updownElem = searchElem;
							break;
						}
					}
				}
			} else if (targetElem instanceof DMPoint) {
				if (savePointArrayObj != null) {
					// 同じクラスコードの点要素をさがす
					for (int k = savePointArrayObj.length - 1; k >= 0; k--) {
						DMElem searchElem = (DMElem) savePointArrayObj[k];
						if (searchElem.getClassCode() == classCode) {
							updownElem = searchElem;
							break;
						}
					}
				}
			} else // 最後は必ずタプルの筈
			{
				if (saveTupleArrayObj != null) {
					// 同じクラスコードのタプル要素をさがす
					for (int k = saveTupleArrayObj.length - 1; k >= 0; k--) {
						DMElem searchElem = (DMElem) saveTupleArrayObj[k];
						if (searchElem.getClassCode() == classCode) {
							updownElem = searchElem;
							break;
						}
					}
				}
			}
			DMPolyline originalPolyline = null;
			DMPoint originalPoint = null;
			DMTuple originalTuple = null;
			// Each element is cloned so the source DMData is left unchanged; element types not
			// listed here are logged and skipped.
			if (targetElem instanceof DMPolyline) {
				originalPolyline = (DMPolyline) targetElem;
				DMPolyline newPolyline = (DMPolyline) originalPolyline.clone();
				int mapTileScaleType = originalPolyline.getSceneType();
				if (originalPolyline.getHiddenKind() == 0) {
				}
				if (originalPolyline.is3D()) {
				}
				Point3d startDigitalC = newPolyline.getReferPoint(true);
				newElem = newPolyline;
			} else if (targetElem instanceof DMPoint) {
				originalPoint = (DMPoint) targetElem;
				DMPoint newPoint = (DMPoint) originalPoint.clone();
				int mapTileScaleType = newPoint.getSceneType();
				if (originalPoint.is3D()) {
				}
				Point3d startCT = new Point3d(newPoint.getCoordX(), newPoint
						.getCoordY(), newPoint.getCoordZ());
				newElem = newPoint;
			} else if (targetElem instanceof DMDirection) {
				originalTuple = (DMTuple) targetElem;
				DMTuple newTuple = (DMTuple) originalTuple.clone();
				DMDirection originalDirection = (DMDirection) targetElem;
				DMDirection newDirection = (DMDirection) newTuple;
				int mapTileScaleType = newDirection.getSceneType();
				if (originalDirection.is3D()) {
				}
				Point3d dp = new Point3d(newDirection.getCoordX(),
						newDirection.getCoordY(), newDirection.getCoordZ());
				newElem = newDirection;
			} else if (targetElem instanceof DMArc) {
				originalTuple = (DMArc) targetElem;
				DMTuple newTuple = (DMTuple) originalTuple.clone();
				DMArc newArc = (DMArc) newTuple;
				Polyline3d div4polyline = newArc.getApproxPolyline();
				int coordNS = div4polyline.size();
				double[] x_array = div4polyline.getX();
				double[] y_array = div4polyline.getY();
				double[] z_array = div4polyline.getZ();
				if (newArc.getHiddenKind() == 0) {
				}
				Point3d startCT = new Point3d(newArc.getCoordX(), newArc
						.getCoordY(), newArc.getCoordZ());
				newElem = newArc;
			} else if (targetElem instanceof DMAnnotation) {
				DMAnnotation originalAnnotation = (DMAnnotation) targetElem;
				DMAnnotation newAnnotation = (DMAnnotation) originalAnnotation
						.clone();
				Point3d startCT = new Point3d(newAnnotation.getCoordX(),
						newAnnotation.getCoordY(), newAnnotation.getCoordZ());
				newElem = newAnnotation;
				DMTuple newTuple = (DMTuple) newAnnotation;
				skippedTupleList.add(newTuple);
			} else {
				ErrorLog.println("DMOldNewSaveDiff3Action::append3DTo2D"
						+ " unknown elem");
				continue;
			}
			// The clone is pointed at saveDmData before insertion so it belongs to the output
			// data.
			newElem.setDmData(saveDmData);
			String lastUpdate = newElem.getDateGet();
			int inspectYear = newElem.getPreciseKind0();
			// 同じクラスコードの要素があればそれを基準に追加する
			if (updownElem != null) {
				if (!saveDmData.addElement(newElem, updownElem)) {
					ErrorLog
							.println("DMOldNewSaveDiff3Action::append3DTo2D fail addElement");
					saveDmData.addElement(newElem, lastUpdate, inspectYear);
				}
			} else {
				saveDmData.addElement(newElem, lastUpdate, inspectYear);
			}
		}// for
	}

	// マップのキーを作成する
	// 比較対象に選ばれた項目だけをキーに含め、座標はキーに含めない
	private String processCreateKey(DMElem elem) {
		// The key always starts with record type, class code and figure kind, then appends each
		// selected attribute in a fixed order. For example, record type 2, class 1101 and figure
		// kind 0 with only layer level 3 selected gives "2_1101_0_3". Coordinates are never part
		// of the key. The flags are read on every call, so map building and lookup must run under
		// the same dialog settings.
		StringBuffer buf = new StringBuffer();
		// レコードタイプ
		int record_type = elem.getRecordType();
		buf.append(record_type);
		buf.append('_');
		// クラス
		int class_code = elem.getClassCode();
		buf.append(class_code);
		// 情報分類
		if (dmOldNewSaveDiff3Dialog.isDiffInfoClass()) {
			String info_class = elem.getInfoClass();
			buf.append('_');
			buf.append(info_class);
		}
		// 地域分類
		if (dmOldNewSaveDiff3Dialog.isDiffRegionClass()) {
			String region_calss = elem.getRegionClass();
			buf.append('_');
			buf.append(region_calss);
		}
		// 図形区分(線では描画区分、点では矢羽点、注記区分)
		int figure_kind = elem.getFigureKind();
		buf.append('_');
		buf.append(figure_kind);
		// 階層レベル
		if (dmOldNewSaveDiff3Dialog.isDiffLayerLevel()) {
			int layer_level = elem.getLayerLevelInt();
			buf.append('_');
			buf.append(layer_level);
		}
		// 実データ区分
		if (dmOldNewSaveDiff3Dialog.isDiffRealDataKind()) {
			char area_kind = elem.getRealDataKindChar();
			buf.append('_');
			buf.append(area_kind);
		}
		// 精度区分
		if (dmOldNewSaveDiff3Dialog.isDiffPreciseKind()) {
			String precise_kind = elem.getPreciseKind();
			buf.append('_');
			buf.append(precise_kind);
		}
		// 注記区分
		if (dmOldNewSaveDiff3Dialog.isDiffAnnotationKind()) {
			// Concatenating with "" turns the value into a String, so a null value becomes the
			// text "null" in the key.
			String annotation0 = "" + elem.getAnnotationKindString();
			buf.append('_');
			buf.append(annotation0);
		}
		// 転位区分
		if (dmOldNewSaveDiff3Dialog.isDiffShiftKind()) {
			String shift0 = "" + elem.getShiftKindString();
			buf.append('_');
			buf.append(shift0);
		}
		// 間断区分(線のみ)
		if (dmOldNewSaveDiff3Dialog.isDiffHidden()) {
			int hidden_kind = elem.getHiddenKind();
			buf.append('_');
			buf.append(hidden_kind);
		}
		// 属性数値
		if (dmOldNewSaveDiff3Dialog.isDiffAttribute()) {
			String attr_value = elem.getAttributeString();
			buf.append('_');
			buf.append(attr_value);
		}
		// 属性区分
		if (dmOldNewSaveDiff3Dialog.isDiffAttributeClassification()) {
			String attr_type = elem.getAttributeClassification();
			buf.append('_');
			buf.append(attr_type);
		}
		// 属性データの書式
		if (dmOldNewSaveDiff3Dialog.isDiffAttributeDataFormat()) {
			String attr_type = elem.getAttributeDataFormat();
			buf.append('_');
			buf.append(attr_type);
		}
		// 取得年月
		if (dmOldNewSaveDiff3Dialog.isDiffDateGet()) {
			String get_date = elem.getDateGet();
			buf.append('_');
			buf.append(get_date);
		}
		// 更新の取得年月
		if (dmOldNewSaveDiff3Dialog.isDiffDateUpdate()) {
			String update_get_date = elem.getDateUpdate();
			buf.append('_');
			buf.append(update_get_date);
		}
		// 消去年月
		if (dmOldNewSaveDiff3Dialog.isDiffDateDelete()) {
			String delete_date = elem.getDateDelete();
			buf.append('_');
			buf.append(delete_date);
		}
		// 空き領域
		if (dmOldNewSaveDiff3Dialog.isDiffFreeSpace()) {
			String free_space = elem.getFreeSpace();
			buf.append('_');
			buf.append(free_space);
		}
		return buf.toString();
	}

	// ダイアログに入力された各項目をチェックするためにライン要素の交線要素の抽出用のクラスを作成する
	private HashMap processCreateLineSubtract(DMData referDmData) {
		// Builds one LineSubtract per key from the non-deleted reference polylines; all of them
		// share the reference data's 2D bounding box and total vertex count.
		int totalPointCount = referDmData.getVertexCount(false);
		Rect3d box3d = referDmData.getBoundingBox();
		Rect2d box = new Rect2d(box3d.minX, box3d.minY, box3d.maxX, box3d.maxY);
		// 線要素について処理クラスを作成する
		HashMap lineSubtractMap = new HashMap();
		Object[] lines = referDmData.getElementArray();
		for (int i = 0, count = lines.length; i < count; i++) {
			// 線か
			if (!(lines[i] instanceof DMPolyline)) {
				continue;
			}
			DMPolyline referPolyline = (DMPolyline) lines[i];
			// 消去対象は無視
			if (referPolyline.isDeleted()) {
				continue;
			}
			int class_code = referPolyline.getClassCode();
			// Only class codes from 0 to 9999 are registered; a polyline outside that range is
			// logged and left out, so target lines with the same key find no processor and count
			// as unmatched.
			if (0 <= class_code && 10000 > class_code) {
				// 処理
			} else {
				// 範囲外 0<=X<10000
				ErrorLog
						.println("DMOldNewSaveDiff3Action::processCreateLineSubtract"
								+ " classCode=" + class_code);
				continue;
			}
			String lineStr = processCreateKey(referPolyline);
			LineSubtract processor = (LineSubtract) lineSubtractMap
					.get(lineStr);
			if (processor == null) {
				processor = new LineSubtract(box, totalPointCount, true);
				lineSubtractMap.put(lineStr, processor);
			}
			// 線要素を処理に送り込む
			referPolyline.sendPolylineToProcessor(processor);
		}
		return lineSubtractMap;
	}

}// class
