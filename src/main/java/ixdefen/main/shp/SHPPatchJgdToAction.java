/*
 * Converts each shapefile in a chosen folder into a PatchJGD .in text file of coordinates.
 * processDialog collects and checks the input folder. process00 then runs process01, which calls
 * process02 to loop over the folder and process03 for each shapefile. process03 writes point or
 * polyline vertices through process04Point or process04Poly. The shared zahyouKukan box grows with
 * each file's bounding box and is then handed to the 3D scene to set the reference coordinate.
 */
package ixdefen.main.shp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class SHPPatchJgdToAction extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "シェープファイルからPatchJGDのinファイル作成";
	
	/**
	 * Number of digits after the decimal point for every coordinate written.
	 */
	private static final int DECIMAL_PLACE = 7;
	/**
	 * Joins the record, part and point indices into the key that ends each output line.
	 */
	private static final String INDEX_SEPARATOR = "_";
	
	/**
	 * The dialog is built on first use and re-initialized on each later call, so its fields are
	 * reset for every run.
	 */
	private SHPPatchJgdToDialog shpPatchJgdToDialog;
	
	public SHPPatchJgdToAction(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}
	
	@Override
	public boolean processDialog() {
		hasLicense = true;
		LandFrame landFrame = appMediator.getLandFrame();
		if (shpPatchJgdToDialog == null) {
			shpPatchJgdToDialog = new SHPPatchJgdToDialog(
					MENU_NAME, appMediator);
			shpPatchJgdToDialog.initialize();
			shpPatchJgdToDialog.pack();
			shpPatchJgdToDialog.setLocationToCenter(landFrame);
		} else {
			shpPatchJgdToDialog.initialize();
		}
		shpPatchJgdToDialog.setVisible(true);
		if (!shpPatchJgdToDialog.isOK()) {
			return false;
		}
		
		String openPath = shpPatchJgdToDialog.getOpenShp();
		// Each check below ends the action with a warning before process00 runs, and an empty
		// folder also returns false.
		if (openPath == null || openPath.length() == 0) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return false;
		}
		File patchJgdFolder = new File(openPath);
		if (!patchJgdFolder.exists()) {
			appMediator.showWarningDialog(
					"フォルダ[" + openPath + "]がありません");
			return false;
		}
		if (!patchJgdFolder.isDirectory()) {
			appMediator.showWarningDialog(
					"フォルダ[" + openPath + "]はフォルダではありません");
			return false;
		}
		File[] fileArray = patchJgdFolder.listFiles();
		if (fileArray == null || fileArray.length == 0) {
			appMediator.showWarningDialog(
					"フォルダ[" + openPath + "]にファイルがありません");
			return false;
		}
		return true;
	}

	@Override
	public boolean process00(
			CheckInfo checkInfo,
			CheckInfo checkInfo2, 
			Rect3d zahyouKukan,
			GeoStateEdit geoStateEdit) {
		process01(checkInfo, checkInfo2, zahyouKukan);
		return true;
	}
	
	private void process01(
			CheckInfo checkInfo,
			CheckInfo checkInfo2, 
			Rect3d zahyouKukan) {

		// Z bounds are preset to -999.0 before process02 widens the box with each shapefile's
		// bounding box.
		zahyouKukan.minZ = -999.0;
		zahyouKukan.maxZ = -999.0;
		
		process02(checkInfo, checkInfo2, zahyouKukan);
		
		// The accumulated box goes to the scene only after a full run, and only when no total data
		// box exists yet. The scene center then becomes the reference coordinate.
		if (measureCanceled) {
			landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
		} else {
			if (appMediator.getTotalDataBox() == null) {
				TrunkScene trunkScene = appMediator.getTrunkScene();
				if (trunkScene != null) {
					trunkScene.addMapRectangle(zahyouKukan, false);
					Point3d center = trunkScene.getCenter();
					if (center != null) {
						appMediator.updateRefCoord(center, 0, 0);
					}
				}
			}
		}
		// This runs even after a cancel: if the scene still has no center, the total data box is
		// added so that a center can be found.
		TrunkScene trunkScene = appMediator.getTrunkScene();
		if (trunkScene != null) {
			Point3d center = trunkScene.getCenter();
			if (center == null) {
				Rect3d totalDataBox = appMediator.getTotalDataBox();
				if (totalDataBox != null) {
					trunkScene.addMapRectangle(totalDataBox, false);
					center = trunkScene.getCenter();
				}
			}
			if (center != null) {
				appMediator.updateRefCoord(center, 0, 0);
			}
		}
	}

	private void process02(
			CheckInfo checkInfo,
			CheckInfo checkInfo2, 
			Rect3d zahyouKukan) {
		
		// The folder is listed again here. If it has become empty, the run ends with a warning
		// only.
		String openPath = shpPatchJgdToDialog.getOpenShp();
		File patchJgdFolder = new File(openPath);
		File[] fileArray = patchJgdFolder.listFiles();
		if (fileArray == null || fileArray.length == 0) {
			appMediator.showWarningDialog(
					"フォルダ[" + openPath + "]にファイルがありません");
			return;
		}
		
		String savePath = shpPatchJgdToDialog.getSaveTxt();
		File folderAsOutputDir = new File(savePath);
		if (!folderAsOutputDir.exists()) {
			appMediator.showWarningDialog(
					"フォルダ[" + savePath + "]がありません");
			return;
		}

		// These counters from WelraTroAction are reset for each run.
		consecutiveChecked  = 0;
		consecutiveConfirm = 0;
		for (int i = 0; i < fileArray.length; i++) {
			// This picks names that contain .shp after at least one character, such as roads.shp,
			// and ignores all other files.
			if (fileArray[i].getName().indexOf(".shp") > 0) {
				process03(
						fileArray[i],
						folderAsOutputDir,
						checkInfo,
						zahyouKukan);
			}
		}
	}
	
	private void process03(
			File shpFile,
			File folderAsOutputDir,
			CheckInfo checkInfo,
			Rect3d zahyouKukan) {
		SHPData shpData = SHPReadAction.readShpFile(shpFile, appMediator);
		if (shpData == null) {
			return;
		}
		
		// Only alive records are written. A file with none adds nothing to zahyouKukan and creates
		// no .in file.
		SHPRecord[] shpRecordArray = shpData.getRecordArrayAlive();
		if (shpRecordArray == null || shpRecordArray.length == 0) {
			return;
		}

		Rect3d rect = shpData.getBoundingBox();
		zahyouKukan.expand(rect);
		
		// Output goes to the save folder, named with the shapefile's body name plus .in, and
		// FileOutputStream overwrites any existing file of that name.
		String inFileName = StringUtil.getBodyName(shpFile.getName());
		File inFile = new File(folderAsOutputDir, inFileName + ".in");
		try {
			FileOutputStream fos = new FileOutputStream(inFile);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);
		
			// The .in file has already been created at this point, so an unsupported shape type
			// leaves it empty and only logs a warning.
			if (shpData.isPoly()) {
				process04Poly(shpData, shpRecordArray, ps);
			} else if (shpData.isPoint()) {
				process04Point(shpData, shpRecordArray, ps);
			} else {
				landReport.report(Reportable.WARNING,
						"未対応のシェープタイプ=" + shpData.getShapeType() + "です");
			}
			
			ps.close();
		} catch (FileNotFoundException e) {
            landReport.report(Reportable.WARNING,
                  inFile.getAbsolutePath() + "を保存のため開くことができません");
		} catch (IOException e) {
            landReport.report(Reportable.WARNING,
                  inFile.getAbsolutePath() + "保存でエラーが発生しました");
		}
	}
	
	private void process04Point(
			SHPData shpData,
			SHPRecord[] shpRecordArray,
			PrintStream ps) {
		for (int i = 0; i < shpRecordArray.length; i++) {
			SHPPoint[] shpPointArray = shpRecordArray[i].getShpPointAlive();
			if (shpPointArray == null) {
				continue;
			}
			// One line is written per point: Y, then X, each to seven decimals, then the key. For
			// example, record 3, point 1 gives the key 3_1.
			for (int k = 0; k < shpPointArray.length; k++) {
				// 縦、東が一桁目
				ps.println(Fmt.fmt(shpPointArray[k].getCoordY(),
						DECIMAL_PLACE) + " " +
						Fmt.fmt(shpPointArray[k].getCoordX(),
								DECIMAL_PLACE) + " " +
						createKey2(i, k));
			}
		}
	}
	
	private void process04Poly(
			SHPData shpData,
			SHPRecord[] shpRecordArray,
			PrintStream ps) {
		for (int i = 0; i < shpRecordArray.length; i++) {
			SHPPolyline[] shpPolylineArray =
				shpRecordArray[i].getShpPolylineAlive();
			if (shpPolylineArray == null) {
				continue;
			}
			for (int k = 0; k < shpPolylineArray.length; k++) {
				// Only the first getCount entries of the X and Y arrays are written.
				int actualPointCount = shpPolylineArray[k].getCount();
				double[] coordXArray =  shpPolylineArray[k].getX();
				double[] coordYArray = shpPolylineArray[k].getY();
				// The key is record_part_point, for example 2_0_5 for the sixth vertex of part 0
				// in record 2.
				for (int m = 0; m < actualPointCount; m++) {
   					// 縦、東が一桁目
					ps.println(Fmt.fmt(coordYArray[m],
							DECIMAL_PLACE) + " " +
							Fmt.fmt(coordXArray[m],
									DECIMAL_PLACE) + " " +
							createKey3(i, k, m));
				}
			}
		}
	}
			
	/**
	 * createKey2(3, 1) returns "3_1", and createKey3(2, 0, 5) returns "2_0_5".
	 */
	static String createKey2(int i, int j) {
		return i + INDEX_SEPARATOR + j;
	}
	
	static String createKey3(int i, int j, int k) {
		return i + INDEX_SEPARATOR + j + INDEX_SEPARATOR + k;
	}
}
