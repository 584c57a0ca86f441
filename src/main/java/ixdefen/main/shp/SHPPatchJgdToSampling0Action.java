/*
 * Builds one PatchJGD input file for a regular grid that covers a single shapefile's extent.
 * processDialog handles the license confirmation and the dialog. process00 then runs process01,
 * which reads the shapefile, records its bounding box and an enlarged box in checkInfo, and hands
 * the enlarged box to process02. process02 writes the file through INFileUtil.saveInFile00, using
 * the grid spacing and coordinate system number from the dialog.
 */
package ixdefen.main.shp;

import java.io.File;

import ixdefen.file.in.INFileUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

public class SHPPatchJgdToSampling0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME = 
		"シェープの範囲でPatchJGDの入力ファイル作成";
	
	private SHPPatchJgdToSampling0Dialog shpPatchJgdToSampling0Dialog;
	
	public SHPPatchJgdToSampling0Action(
			boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}
	
	@Override
	public boolean processDialog() {
		// Without a license, the user must confirm that part of the output data will be altered,
		// and declining ends the action.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(
					MENU_NAME,
					"ライセンスが設定されていないので、一部のデータを改変して出力します")) {
				return false;
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is created and centered only once, then re-initialized on each later call.
		if (shpPatchJgdToSampling0Dialog == null) {
			shpPatchJgdToSampling0Dialog = new SHPPatchJgdToSampling0Dialog(
					menuName, appMediator);
			shpPatchJgdToSampling0Dialog.initialize();
			shpPatchJgdToSampling0Dialog.pack();
			shpPatchJgdToSampling0Dialog.setLocationToCenter(landFrame);
		} else {
			shpPatchJgdToSampling0Dialog.initialize();
		}
		shpPatchJgdToSampling0Dialog.setVisible(true);

		if (!shpPatchJgdToSampling0Dialog.isOK()) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public boolean process00(
			CheckInfo checkInfo, 
			CheckInfo checkInfo2,
			Rect3d zahyouKukan) {
		process01(checkInfo, checkInfo2, zahyouKukan);
		return true;
	}

	public void process01(
			CheckInfo checkInfo, 
			CheckInfo checkInfo2,
			Rect3d zahyouKukan) {
		String openPath = shpPatchJgdToSampling0Dialog.
			getOpenShp();
		// An empty input path ends the run silently, while a missing file shows a warning.
		if (openPath == null || openPath.length() == 0) {
			return;
		}
		
		File inFile = new File(openPath);
		if (!inFile.exists()) {
			appMediator.showWarningDialog(
					"ファイル[" + inFile.getAbsolutePath() + "]がありません");
			return;
		}
		SHPData shpData = SHPReadAction.readShpFile(
				inFile, false, appMediator);
		if (shpData == null) {
			return;
		}
		
		Rect3d rect = shpData.getBoundingBox();
		Polyline3d rectPol = rect.createPolyline3dBox1();
		Point3d firstPoint = rectPol.getFirstPoint();
		// consecutiveChecked numbers each checkInfo entry, so the original box and the enlarged
		// box get consecutive numbers.
		consecutiveChecked++;
		checkInfo.addInfo(consecutiveChecked,
				shpData.getFileName() + "の範囲", rectPol, firstPoint, rectPol);
		
		double meshSize = shpPatchJgdToSampling0Dialog.getGridSize();
		landReport.report(Reportable.REPORT,
				"グリッドの間隔 = " + meshSize);
		// The box grows by one grid spacing on every side before expandRound. For example, minX
		// 100.3 with spacing 10 starts at 90.3, so the grid reaches past the shapefile's edges.
		Rect2d rectToExpand = new Rect2d(
				rect.minX - meshSize,
				rect.minY - meshSize,
				rect.maxX + meshSize,
				rect.maxY + meshSize);
		rectToExpand.expandRound(meshSize, meshSize);
		Polyline3d expandedRectPol = rectToExpand.createPolyline3d();
		consecutiveChecked++;
		Point3d expandedRectFirstPoint = expandedRectPol.getFirstPoint();
		checkInfo.addInfo(consecutiveChecked,
				"拡大した範囲", expandedRectPol,
				expandedRectFirstPoint, expandedRectPol);
		
		process02(rectToExpand);
	}
	
	private void process02(Rect2d rectToExpand) {
		// With no save path, no file is written, although both boxes are already in checkInfo.
		String savePath = shpPatchJgdToSampling0Dialog.getSaveTxt();
		if (savePath == null || savePath.length() == 0) {
			return;
		}
		
		File inFile = new File(savePath);
		INFileUtil.saveInFile00(
				rectToExpand,
				shpPatchJgdToSampling0Dialog.getGridSize(),
				shpPatchJgdToSampling0Dialog.getCoordSystemNumber(),
				inFile,
				landReport);
	}
}
