/*
 * Converts every .shp file in a chosen input folder between decimal latitude/longitude and plane
 * rectangular coordinates, and writes the converted files to an output folder. processDialog shows
 * the dialog and checks the input folder first. process00 then runs process01, which drives the
 * per-file loop in process02 and afterwards re-centres the 3D scene. process02 and process03 read
 * their settings from the dialog and update the inherited progress and cancel fields, so
 * processDialog must have returned true before process00 runs. Without a license, output is
 * written with the freeze flag set.
 */
package ixdefen.main.shp;

import java.io.File;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

public class SHPTransformBl2XyAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	public static final String MENU_NAME_0 = "BL-XY,XY-BL変換";
	public static final String MENU_NAME_1 = "シェープ BL-XY,XY-BL変換";
	/**
	 * Created on the first run and kept, so later runs reuse the same window after reinitializing
	 * it.
	 */
	private SHPTransformBl2XyDialog shpTransformBl2XyDialog;

	public SHPTransformBl2XyAction(String menuName, boolean menuIcon, AppMediator appMediator) {
		super(menuName, menuIcon, appMediator);
	}

	@Override
	public boolean processDialog() {
		// This only ever sets hasLicense, never clears it. An unlicensed user can still go on
		// after confirming, and process03 turns the missing license into the freeze flag.
		if (AppOpt.isLicenseOK())
			hasLicense = true;
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(menuName, "ライセンスが設定されていないので、一部のデータしか保存しません"))
				return false;
		}

		LandFrame landFrame = appMediator.getLandFrame();
		// Only the first call packs and centres the dialog; later calls just reinitialize it, so
		// it keeps the place where the user left it.
		if (shpTransformBl2XyDialog == null) {
			shpTransformBl2XyDialog = new SHPTransformBl2XyDialog(menuName, appMediator);
			shpTransformBl2XyDialog.initialize();

			shpTransformBl2XyDialog.pack();

			shpTransformBl2XyDialog.setLocationToCenter(landFrame);
		} else
			shpTransformBl2XyDialog.initialize();

		shpTransformBl2XyDialog.setVisible(true);
		if (!shpTransformBl2XyDialog.isOK())
			return false;

		String openShp = shpTransformBl2XyDialog.getOpenShp();
		if (openShp == null || openShp.length() == 0) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return false;
		}
		File file = new File(openShp);
		if (!file.exists()) {
			appMediator.showWarningDialog("フォルダ[" + openShp + "]がありません");
			return false;
		}
		if (!file.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + openShp + "]はフォルダではありません");
			return false;
		}
		// This only checks that the folder is not empty; whether it holds any .shp files is
		// checked later in process02.
		File[] files = file.listFiles();
		if (files == null || files.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + openShp + "]にファイルがありません");
			return false;
		}
		return true;
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo unusedCheckInfo, Rect3d totalDataBox) {
		process01(checkInfo, unusedCheckInfo, totalDataBox);
		return true;
	}

	private void process01(CheckInfo checkInfo, CheckInfo unusedCheckInfo, Rect3d totalDataBox) {
		totalDataBox.minZ = -999;
		totalDataBox.maxZ = -999;
		process02(checkInfo, unusedCheckInfo, totalDataBox);

		if (measureCanceled) // キャンセルされた時
			landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
		else {
			// This run's box becomes the scene's map rectangle only when the mediator had no total
			// data box yet.
			if (appMediator.getTotalDataBox() == null) {
				TrunkScene trunkScene = appMediator.getTrunkScene();
				if (trunkScene != null) {
					trunkScene.addMapRectangle(totalDataBox, false);
					Point3d centerPoint = trunkScene.getCenter();
					if (centerPoint != null) {
						appMediator.updateRefCoord(centerPoint, 0, 0);
					}
				}
			}
		}
		// This runs even after a cancel. If the scene still has no centre, the merged total box is
		// added to supply one before the reference coordinate is updated.
		TrunkScene trunkScene = appMediator.getTrunkScene();
		if (trunkScene != null) {
			Point3d centerPoint = trunkScene.getCenter();
			if (centerPoint == null) {
				Rect3d mergedBox = appMediator.getTotalDataBox();
				if (mergedBox != null) {
					trunkScene.addMapRectangle(mergedBox, false);
					centerPoint = trunkScene.getCenter();
				}
			}
			if (centerPoint != null) {
				appMediator.updateRefCoord(centerPoint, 0, 0);
			}
		}
	}

	private void process02(CheckInfo checkInfo, CheckInfo unusedCheckInfo, Rect3d totalDataBox) {
		String openShp = shpTransformBl2XyDialog.getOpenShp();
		File openShpFile = new File(openShp);
		File[] files = SHPUtil.listupShpFiles(openShpFile, landReport);
		if (files == null || files.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + openShp + "]に.shpファイルがありません");
			return;
		}
		String saveShp = shpTransformBl2XyDialog.getSaveShp();
		File saveShpFile = new File(saveShp);
		// Only existence is checked here; a save path that is a plain file is not rejected at this
		// point.
		if (!saveShpFile.exists()) {
			appMediator.showWarningDialog("フォルダ[" + saveShpFile + "]がありません");
			return;
		}
		landReport.report(Reportable.REPORT, "SHPファイル入力フォルダ=「" + openShpFile.getAbsolutePath() + "」");
		if (shpTransformBl2XyDialog.isTransBlXy())
			landReport.report(Reportable.REPORT, "十進緯度経度から平面直角座標へ");
		else
			landReport.report(Reportable.REPORT, "平面直角座標から十進緯度経度へ");
		landReport.report(Reportable.REPORT, "平面直角座標系番号=" + shpTransformBl2XyDialog.getCoordNumber());
		landReport.report(Reportable.REPORT, "SHPファイル出力フォルダ=「" + saveShpFile.getAbsolutePath() + "」");

		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		// measureCountAll holds the file count. For example, with 10 files and i = 2, the progress
		// text reads "3 / 10 name".
		measureCountAll = files.length;

		for (int i = 0; i < files.length; i++) {
			// Cancel is checked only between files, so a file already in progress is finished and
			// written first.
			if (measureCanceled) // キャンセルされた時
				break;
			measureCountCurrent = i;
			measureString0 = (i + 1) + " / " + files.length + " " + files[i].getName();

			process03(files[i], saveShpFile, checkInfo, totalDataBox);
			landReport.showLastRow();
		}
	}
	
	private void process03(File shpFile, File shpSavePath, CheckInfo checkInfo, Rect3d totalDataBox) {
		landReport.report(Reportable.SEPARATOR, null);
		landReport.report(Reportable.REPORT, shpFile.getName() + "...");
		SHPData shpData = SHPReadAction.readShpFile(shpFile, appMediator);
		if (shpData == null)
			return;
		int coordNumber = shpTransformBl2XyDialog.getCoordNumber();
		// The BL-to-XY result is not checked, while XY-to-BL can fail, in which case the file is
		// skipped with a warning.
		if (shpTransformBl2XyDialog.isTransBlXy()) {
			shpData.transformBL2XY(false, coordNumber);
		} else {
			boolean transformed = shpData.transformXY2BL(coordNumber, landReport);
			if (!transformed) {
				landReport.report(Reportable.WARNING, shpData.getFullName() + "は変換できません");
				return;
			}
		}

		// The output name is taken from the loaded data and placed in the save folder.
		File writeAbsoluteFile = new File(shpSavePath, shpData.getFileName());
		boolean freeze = !hasLicense;
		// Only polygon-type and point-type data are written; any other shape type is reported as a
		// warning and produces no file.
		if (shpData.isPoly()) {
			SHPWriteUtil.writeShpPoly(writeAbsoluteFile.getAbsolutePath(), shpData, 0, -1, false, landReport, freeze);
		} else if (shpData.isPoint()) {
			SHPWriteUtil.writeShpPoint(writeAbsoluteFile.getAbsolutePath(), shpData, 0, -1, false, landReport, freeze);
		} else {
			landReport.report(Reportable.WARNING, "未対応のシェープタイプ=" + shpData.getShapeType() + "です");
		}

	}
}
