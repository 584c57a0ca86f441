/*
 * Runs a menu action that rewrites the coordinate unit of every DM file found in an input folder
 * and saves each result under the same name in an output folder. processDialog checks the license
 * and shows a reused options dialog; process00 then hands off through process01 and process02,
 * which validate the two paths and report the options. process03 loops over the files with
 * progress and cancel fields, and process04 reads one file, skips it when its unit already matches
 * the target, then sets the unit, ratios and a global Geom2d tolerance before saving. That
 * tolerance is shared static state, restored after each save and again in a finally block.
 */
package ixdefen.main.dm;

import java.io.File;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMWriteUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

public class DMFromFolderToFolder21Action extends WelraTroAction {

	/**
	 * 複数のDMファイルを、入力フォルダから出力フォルダに、座標値の単位を変更して保存する。
	 */
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "座標値の単位を修正";

	
	/**
	 * Created on the first processDialog and then reused, so entered values persist between runs;
	 * it is centered only at creation.
	 */
	private DMFromFolderToFolder21Dialog dmFromFolderToFolder21Dialog;

	public DMFromFolderToFolder21Action(boolean hasLicense, AppMediator appMediator ) {
		super(MENU_NAME, hasLicense, appMediator);
	}
	@Override
	public boolean processDialog() {
		// A valid license can switch hasLicense on here, but nothing here switches it off.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		if (!hasLicense) {
			// Declining the confirmation cancels the run; accepting continues with hasLicense
			// false, which is passed on to saveDmfile.
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
				return false;
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		if (dmFromFolderToFolder21Dialog == null) {
			dmFromFolderToFolder21Dialog = new DMFromFolderToFolder21Dialog(MENU_NAME, appMediator);
			dmFromFolderToFolder21Dialog.initialize();
			dmFromFolderToFolder21Dialog.pack();
			dmFromFolderToFolder21Dialog.setLocationToCenter(landFrame);
		}else {
			dmFromFolderToFolder21Dialog.initialize();
		}
		dmFromFolderToFolder21Dialog.setVisible(true);
		if (!dmFromFolderToFolder21Dialog.isOK()) {
			return false;
		}
		return true;
	}
	@Override
	public boolean process00(CheckInfo checkInfoDm1, CheckInfo checkInfoDm2, Rect3d rect3dLoadMap) {
		// Always returns true; problems surface only as report lines.
		process01(checkInfoDm1, checkInfoDm2, rect3dLoadMap);
		return true;
	}
	public void process01(CheckInfo checkInfoDm1, CheckInfo checkInfoDm2, Rect3d rect3dLoadMap) {
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, MENU_NAME + " - ライセンスが設定されていません");
		}
		try {
			process02(checkInfoDm1, checkInfoDm2, rect3dLoadMap);
		}finally {
			// Restores the global tolerance even if process02 throws partway through a file.
			Geom2d.setMapToleranceDefault();
		}
	}
	private void process02(CheckInfo checkInfoDm1, CheckInfo checkInfoDm2, Rect3d rect3dLoadMap) {
		// 入力フォルダ
		String strOpenDm = dmFromFolderToFolder21Dialog.getOpenDm();
		if (strOpenDm == null || strOpenDm.length() == 0) {
			landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
			return;
		}
		// Only existence is checked here; the path is then listed as a folder by listupDmFiles.
		File fileOpenDm = new File(strOpenDm);
		if (!fileOpenDm.exists()) {
			landReport.report(Reportable.WARNING, strOpenDm + " 入力ファイルがありません");
			return;
		}

		String strSaveDm = dmFromFolderToFolder21Dialog.getSaveDm();
		if (strSaveDm == null || strSaveDm.length() == 0) {
			landReport.report(Reportable.WARNING, "出力ファイルが指定されていません");
			return;
		}
		File fileSaveDm = new File(strSaveDm);
		if (!fileSaveDm.exists()) {
			landReport.report(Reportable.WARNING, fileSaveDm + " 出力フォルダがありません");
			return;
		}
		landReport.report(Reportable.REPORT, "入力フォルダ " + fileOpenDm.getAbsolutePath());
		landReport.report(Reportable.REPORT, "座標値の単位を 001 ミリメートルに変更する = " + dmFromFolderToFolder21Dialog.isProcessTo001());
		landReport.report(Reportable.REPORT, "座標値の単位を 010 センチメートルに変更する = " + dmFromFolderToFolder21Dialog.isProcessTo010());
		landReport.report(Reportable.REPORT, "座標値の単位を 999 メートルに変更する = " + dmFromFolderToFolder21Dialog.isProcessTo999());
		landReport.report(Reportable.REPORT, "出力フォルダ " + fileSaveDm.getAbsolutePath());
		// Scrolls the report so the option summary is visible before the files are processed.
		appMediator.showReportLastRow();
		process03(fileOpenDm, fileSaveDm);
	}
	private void process03(File fileOpenDm, File fileSaveDm) {
		File[] fileIns = DMFileUtil.listupDmFiles(fileOpenDm, landReport);
		if (fileIns == null) {
			landReport.report(Reportable.WARNING, fileOpenDm.getAbsolutePath() + " に.dmあるいは.kihがありません");
			return;
		}
		// These inherited fields drive the progress display; measureCanceled is tested after each
		// file, so a cancel takes effect only once the current file is saved.
		measureCountAll = fileIns.length;
		for (int i = 0; i < fileIns.length; i++) {
			measureCountCurrent = i;
			measureString0 = (i+1) + " / " + fileIns.length + "  " + fileIns[i].getName();
			landReport.report(Reportable.SEPARATOR, null);
			process04(fileIns[i], fileSaveDm);
			if (measureCanceled) {
				break;
			}
		}
	}
	private void process04(File fileDm, File fileSaveDm) {
		DMData dmData = DMReadAction.createDmData(fileDm, appMediator);
		if (dmData == null) {
			landReport.report(Reportable.WARNING, fileDm.getAbsolutePath() + " リードできません");
			return;
		}
		landReport.reportOpen(fileDm);
		boolean process001 = dmFromFolderToFolder21Dialog.isProcessTo001();
		boolean process010 = dmFromFolderToFolder21Dialog.isProcessTo010();
		boolean process999 = dmFromFolderToFolder21Dialog.isProcessTo999();
		int coordUnitOrg = dmData.getCoordUnit();
		// Unit codes 1, 10 and 999 are reported as mm, cm and m. Any other code is written only to
		// ErrorLog, and the file is skipped without a report warning.
		switch (coordUnitOrg) {
		case 1:
			landReport.report(Reportable.REPORT, " " + fileDm.getName() + " 座標値の単位=001 mm");
			if (process001) {
				landReport.report(Reportable.ATTENTION, " 変更の必要はありません");
				return;
			}
			break;
		case 10:
			landReport.report(Reportable.REPORT, " " + fileDm.getName() + " 座標値の単位=010 cm");
			if (process010) {
				landReport.report(Reportable.ATTENTION, " 変更の必要はありません");
				return;
			}
			break;
		case 999:
			landReport.report(Reportable.REPORT, " " + fileDm.getName() + " 座標値の単位=999 m");
			if (process999) {
				landReport.report(Reportable.ATTENTION, " 変更の必要はありません");
				return;
			}
			break;
		default:
			ErrorLog.println("DMFromFolderToFolder21Action::process04 coordUnitOrg = " + coordUnitOrg);
			// 何もしない
			return;
		}
		// When several flags are set, 001 wins over 010, which wins over 999. For example, a file
		// with unit 10 and process001 set gets unit 1, ratios 0.001 and tolerance (0.001, 0.001).
		// With no flag set, the file is logged and not saved.
		if (process001) {
			dmData.setCoordUnit(1);
			dmData.setCoordRatioXY(0.001);
			dmData.setCoordRatioZ(0.001);
			Geom2d.setMapTolerance(0.001, 0.001);
		}else if (process010) {
			dmData.setCoordUnit(10);
			dmData.setCoordRatioXY(0.01);
			dmData.setCoordRatioZ(0.01);
			Geom2d.setMapTolerance(0.01, 0.001);
		}else if (process999) {
			dmData.setCoordUnit(999);
			dmData.setCoordRatioXY(1.0);
			dmData.setCoordRatioZ(1.0);
			Geom2d.setMapTolerance(1.0, 0.001);
		}else {
			ErrorLog.println("DMFromFolderToFolder21Action::process04 coordUnitOrg = " + coordUnitOrg);
			// 何もしない
			return;
		}
		File fileSave = new File(fileSaveDm, fileDm.getName());
		// 保存ファイル
		DMWriteUtil.saveDmfile(dmData, fileSave, hasLicense, landReport);
		// Resetting per file keeps one file's tolerance from leaking into the next read.
		Geom2d.setMapToleranceDefault();
		appMediator.showReportLastRow();
	}

}
