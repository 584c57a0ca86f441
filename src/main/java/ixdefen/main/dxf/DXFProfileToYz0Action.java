/*
 * Takes profile drawings already in metres (x = chainage, y = elevation) and rewrites each DXF in
 * the input folder into 3D coordinates (0, chainage, elevation), saving it under the same name in
 * the output folder. processDialog shows the dialog and checks the input folder; process00 then
 * reads, converts with DXFProfileToMeter0Action.copyConverted and the fixed PROFILE_TO_YZ mapping,
 * and writes each file.
 */
package ixdefen.main.dxf;

import java.io.File;
import java.util.function.Function;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * メートルにした縦断図(x=追加距離、y=標高)のＤＸＦを、3D表示用の座標(x=0、y=追加距離、z=標高)に変換して保存する。
 * 横断図を変換した「横断図を3D表示用に座標変換」と同じ座標空間で、中心線(x=0)の上に縦断図が立つ。
 * @see DXFSectionToXz0Action
 * @see DXFProfileToMeter0Action
 */
public class DXFProfileToYz0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "縦断図を3D表示用に座標変換";

	/** 縦断図の座標(x=追加距離、y=標高)を 3D表示用(0, 追加距離, 標高)にする */
	static final Function<Point3d, Point3d> PROFILE_TO_YZ = p -> new Point3d(0.0, p.x, p.y);

	private DXFProfileToYz0Dialog dxfProfileToYz0Dialog;

	public DXFProfileToYz0Action(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {
		// The licence flag is set one way or the other on every run, so a licence gained or lost
		// between runs takes effect.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		} else {
			appMediator.showWarningDialog(menuName, "ライセンスがないので、一部のデータしか保存しません");
			hasLicense = false;
		}
		LandFrame landFrame = appMediator.getLandFrame();
		if (dxfProfileToYz0Dialog == null) {
			dxfProfileToYz0Dialog = new DXFProfileToYz0Dialog(MENU_NAME, Util.getClassName(), null, appMediator);
			dxfProfileToYz0Dialog.initialize();
			dxfProfileToYz0Dialog.pack();
			dxfProfileToYz0Dialog.setLocationToCenter(landFrame);
		} else {
			dxfProfileToYz0Dialog.initialize();
		}
		dxfProfileToYz0Dialog.setVisible(true);
		if (!dxfProfileToYz0Dialog.isOK()) {
			return false;
		}
		File dxfFolder = new File(dxfProfileToYz0Dialog.getOpenDxf());
		if (!dxfFolder.isDirectory()) {
			appMediator.showWarningDialog(MENU_NAME, dxfFolder.getPath() + "はフォルダではありません");
			return false;
		}
		appMediator.popReportPanel();
		return true;
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo infoSub, Rect3d checkRect) {
		File dxfFolder = new File(dxfProfileToYz0Dialog.getOpenDxf());
		File[] dxfFiles = DXFFileUtil.listupDxfFiles(dxfFolder, landReport);
		if (dxfFiles == null || dxfFiles.length == 0) {
			appMediator.showWarningDialog(MENU_NAME, dxfFolder.getPath() + "には.dxfファイルがありません");
			return true;
		}
		File saveFolder = new File(dxfProfileToYz0Dialog.getSaveDxf());
		if (!saveFolder.isDirectory()) {
			landReport.report(Reportable.WARNING, "保存先のフォルダ「" + saveFolder.getAbsolutePath() + "」がありません");
			return true;
		}
		landReport.report(Reportable.REPORT, "入力フォルダ = " + dxfFolder.getAbsolutePath());
		landReport.report(Reportable.REPORT, "出力フォルダ = " + saveFolder.getAbsolutePath());
		// Cancellation is checked between files only; a null read skips that file and the loop
		// goes on.
		for (int i = 0; i < dxfFiles.length && !measureCanceled; i++) {
			measureString0 = (i + 1) + " / " + dxfFiles.length + " " + dxfFiles[i].getName();
			DXFData dxfData = DXFReadAction.process4(dxfFiles[i], false, 5.0, false, false, false, null, -9, false,
					false, 0.0, false, false, false, false, MENU_NAME, appMediator);
			if (dxfData == null) {
				continue;
			}
			File saveFile = new File(saveFolder, dxfFiles[i].getName());
			// A text scale of 1.0 keeps text sizes unchanged, since the units are already metres.
			DXFData dxfDataSave = DXFProfileToMeter0Action.copyConverted(dxfData, saveFile, PROFILE_TO_YZ, 1.0);
			if (dxfDataSave.writeToFile(saveFile.getAbsolutePath(), null, !hasLicense, landReport)) {
				landReport.report(Reportable.REPORT, saveFile.getAbsolutePath() + " 保存しました");
			}
		}
		return true;
	}
}
