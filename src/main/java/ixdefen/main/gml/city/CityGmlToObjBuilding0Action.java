/*
 * Converts the Building geometry of CityGML files into OBJ files. processDialog, or
 * processDialogForBatch in batch runs, sets the license state and prepares the shared dialog.
 * process00 then runs process01 through process04 in order, and each step reads its settings from
 * that dialog, so one of the dialog methods must run first. process02 resolves the input as one
 * file or a folder of GML files, and process03 collects each file's buildings into DataSetBuilding
 * records. process04 triangulates the collected buildings into one OBJ per input file and,
 * optionally, into one combined OBJ for all files.
 */
package ixdefen.main.gml.city;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.gml.GMLFileUtil;
import ixdefen.file.gml.city.CityGmlBuilding;
import ixdefen.file.gml.city.CityGmlFile;
import ixdefen.file.gml.city.CityGmlFileUtil;
import ixdefen.file.obj.OBJWriter;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class CityGmlToObjBuilding0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "CityGMLのBuildingをOBJに変換";

	/**
	 * Created on the first dialog call and reused afterwards; process02 to process04 read every
	 * conversion setting from it.
	 */
	private CityGmlToObjBuilding0Dialog cityGmlToObjBuilding0Dialog;


	public CityGmlToObjBuilding0Action(boolean doubleMeasure, AppMediator appMediator) {
		super(MENU_NAME, doubleMeasure, appMediator);
	}


	/**
	 * Sets the inherited hasLicense flag if any of the three checks passes. It never clears the
	 * flag, so once it is set it stays true for later runs.
	 */
	private void processCheckLicense() {
		if(OptOpt.option_kk_grp_jp_20201018()) {
			hasLicense = true;
		}
		if(OptOpt.option_geo_labo_jp_20170831()) {
			hasLicense = true;
		}
		if(AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}


	@Override
	public boolean processDialog() {
		processCheckLicense();

		// Without a license the user must accept that the output will be altered; declining stops
		// the action before the dialog is shown.
		if(!hasLicense) {
			if(!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、出力の一部を改変します")) {
				return false;
			}
		}


		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centers the dialog; later calls only re-initialize it,
		// so its position is kept.
		if(cityGmlToObjBuilding0Dialog == null) {
			cityGmlToObjBuilding0Dialog = new CityGmlToObjBuilding0Dialog(menuName, className, null, appMediator);
			cityGmlToObjBuilding0Dialog.initialize();
			cityGmlToObjBuilding0Dialog.pack();
			cityGmlToObjBuilding0Dialog.setLocationToCenter(landFrame);
		} else {
			cityGmlToObjBuilding0Dialog.initialize();
		}
		cityGmlToObjBuilding0Dialog.setVisible(true);
		// Returns false when the user does not confirm the dialog, so the conversion does not run.
		if( ! cityGmlToObjBuilding0Dialog.isOK()) {
			return false;
		}

		return true;

	}


	/**
	 * Batch variant: it shows no license prompt and no dialog, and the dialog's settings are keyed
	 * to dialogIniKeyFile.
	 */
	public void processDialogForBatch(File dialogIniKeyFile, Reportable dialogErrorReport) {
		processCheckLicense();

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		if(cityGmlToObjBuilding0Dialog == null) {
			cityGmlToObjBuilding0Dialog = new CityGmlToObjBuilding0Dialog(MENU_NAME, className, dialogIniKeyFile, appMediator);
			cityGmlToObjBuilding0Dialog.initialize();
			cityGmlToObjBuilding0Dialog.pack();
			cityGmlToObjBuilding0Dialog.setLocationToCenter(landFrame);
		} else {
			// 既存のダイアログの設定を更新
			cityGmlToObjBuilding0Dialog.updateIni(true, dialogIniKeyFile);
			cityGmlToObjBuilding0Dialog.initialize();
		}
	}


	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d viewRect) {
		// Always returns true; problems inside the chain are reported to landReport or shown as
		// warning dialogs, and they only end the run early.
		process01(checkInfo0, checkInfo1, viewRect);
		return true;
	}


	private void process01(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d viewRect) {
		if(!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}

		process02(checkInfo0, checkInfo1, viewRect);
	}


	private void process02(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d viewRect) {
		cityGmlToObjBuilding0Dialog.processReport(landReport);

		File dirSaveObjEach = null;
		String saveObjEach = cityGmlToObjBuilding0Dialog.getSaveObjEach();	// 設定
		// A null or empty folder setting means no per-file OBJ is written. A folder that does not
		// exist stops the whole run, because it is not created here.
		if(saveObjEach != null && saveObjEach.length() > 0) {
			dirSaveObjEach = new File(saveObjEach);
			if( ! dirSaveObjEach.exists()) {
				landReport.report(Reportable.WARNING, dirSaveObjEach.getAbsolutePath() + " フォルダがありません");
				return;
			}
		}


		// Single-file mode reports input problems in warning dialogs. Folder mode reports them to
		// landReport, and it returns silently when the path is empty.
		if(cityGmlToObjBuilding0Dialog.isFileOrFolderFile()) {
			String openGml = cityGmlToObjBuilding0Dialog.getOpenGml();
			if(openGml == null || openGml.length() == 0) {
				appMediator.showWarningDialog("入力のファイルが指定されていません");
				return;
			}

			File openFile = new File(openGml);
			if( ! openFile.exists()) {
				appMediator.showWarningDialog("ファイル[" + openGml + "]がありません");
				return;
			}
			if( ! openFile.isFile()) {
				appMediator.showWarningDialog("ファイル[" + openGml + "]はファイルではありません");
				return;
			}

			measureString0 = openFile.getName();

			// Wraps the file in a one-element array so that both modes pass through the same
			// process03 loop.
			File[] getreadCityGmls = new File[1];
			getreadCityGmls[0] = openFile;

			process03(getreadCityGmls, dirSaveObjEach, checkInfo0, checkInfo1, viewRect);
		} else {
			String openGml = cityGmlToObjBuilding0Dialog.getOpenGml();
			if(openGml == null || openGml.length() == 0) {
				return;
			}

			File dirOpenGml = new File(openGml);
			if( ! dirOpenGml.exists()) {
				landReport.report(Reportable.WARNING, dirOpenGml.getAbsolutePath() + "がありません");
				return;
			}

			// A null result from listing the folder ends the run before anything is read.
			File[] getreadCityGmls = GMLFileUtil.listupGmlFiles(dirOpenGml, landReport);
			if(getreadCityGmls == null) {
				return;
			}

			process03(getreadCityGmls, dirSaveObjEach, checkInfo0, checkInfo1, viewRect);
		}

	}


	private void process03(File[] readCityGmls, File dirSaveObjEach, CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d viewRect) {
		int coordSystemNumber = cityGmlToObjBuilding0Dialog.getCoordSystemNumber();

		boolean isTargetLod0Whole = cityGmlToObjBuilding0Dialog.isTargetLod0Whole();
		boolean isTargetLod1Whole = cityGmlToObjBuilding0Dialog.isTargetLod1Whole();
		boolean isTargetLod2Whole = cityGmlToObjBuilding0Dialog.isTargetLod2Whole();
		boolean isTargetLod2GroundSurface = cityGmlToObjBuilding0Dialog.isTargetLod2GroundSurface();
		boolean isTargetLod2RoofSurface = cityGmlToObjBuilding0Dialog.isTargetLod2RoofSurface();

		String[] elementName;	// 参照するGMLの要素名
		String lod2surfaceType = null;
		// The first checked option wins, in this order: LOD0, LOD1, LOD2 whole, LOD2 ground, LOD2
		// roof. The two LOD2 surface options read lod2Solid and narrow it by lod2surfaceType. If
		// nothing is checked, an error is logged and nothing is converted.
		if(isTargetLod0Whole) {
			String[] elementName_ = { "lod0FootPrint", "lod0RoofEdge" };
			elementName = elementName_;
		} else if(isTargetLod1Whole) {
			String[] elementName_ = { "lod1Solid", "lod1MultiSurface" };
			elementName = elementName_;
		} else if(isTargetLod2Whole) {
			String[] elementName_ = { "lod2Solid" };
			elementName = elementName_;
		} else if(isTargetLod2GroundSurface) {
			String[] elementName_ = { "lod2Solid" };
			elementName = elementName_;
			lod2surfaceType = "GroundSurface";
		} else if(isTargetLod2RoofSurface) {
			String[] elementName_ = { "lod2Solid" };
			elementName = elementName_;
			lod2surfaceType = "RoofSurface";
		} else {
			ErrorLog.println("CityGmlToObjBuilding0Action::process03 not yet elementName");
			return;
		}


		// 表示
		landReport.report(Reportable.REPORT, "参照する要素...");
		for(int i = 0; i < elementName.length; i ++) {
			landReport.report(Reportable.REPORT, " " + elementName[i]);
		}


		File fileObjWhole = null;
		ArrayList<DataSetBuilding> arrayObjWhole = null;
		String get = cityGmlToObjBuilding0Dialog.getSaveObjWhole();	// 設定
		if(get != null && get.length() > 0) {
			// For example, "out" becomes "out.obj", while "out.obj" is kept as it is.
			if( ! StringUtil.isSameExtension(get, "obj")) {	// 拡張子をチェック
				get = get + ".obj";	// 拡張子を付加
			}

			// The combined list exists only when a combined path is set, so a null list later
			// means buildings are not collected for it.
			fileObjWhole = new File(get);
			arrayObjWhole = new ArrayList<DataSetBuilding>();
		}


		measureCountAll = readCityGmls.length;
		for(int nGml = 0; nGml < readCityGmls.length; nGml ++) {
			measureCountCurrent = nGml;
			measureString0 = "リード " + (nGml + 1) + " / " + readCityGmls.length + " " + readCityGmls[nGml].getName();


			// CityGML読み込み
			CityGmlFile cityGmlFile = CityGmlFileUtil.createCityGmlFile(readCityGmls[nGml], coordSystemNumber, landReport);
			// A file that cannot be read, or that has no buildings, is skipped and the loop goes
			// on to the next file.
			if(cityGmlFile == null) {
				continue;
			}


			// 建物を抽出
			CityGmlBuilding[] cityGmlBuilding = cityGmlFile.getCityGmlBuilding();
			if(cityGmlBuilding == null) {
				continue;
			}


			ArrayList<DataSetBuilding> arrayBuilding = new ArrayList<DataSetBuilding>();
			Rect3d arrayRect3d = new Rect3d();	// 建物の矩形の合計
			int nCityGmlBuilding = 0;	// 対象のBuildingの総数
			int nPolygon = 0;	// ポリゴンの総数


			// 各建物
			for(int nBuilding = 0; nBuilding < cityGmlBuilding.length; nBuilding ++) {
				// Buildings without polygons for the chosen elements are skipped and are not
				// counted.
				PolygonOutside[] polygonOutside = cityGmlFile.getPolygonOutsideBuilding(cityGmlBuilding[nBuilding], elementName, lod2surfaceType, null);
				if(polygonOutside == null) {
					continue;
				}

				DataSetBuilding dataSetBuilding = new DataSetBuilding(readCityGmls[nGml], cityGmlBuilding[nBuilding], polygonOutside);
				arrayBuilding.add(dataSetBuilding);

				if(arrayObjWhole != null) {
					arrayObjWhole.add(dataSetBuilding);
				}

				arrayRect3d.expand(PolygonOutsideUtil.getRect3d(polygonOutside));

				nCityGmlBuilding ++;
				// Example: buildings with 12 and 8 polygons give 20 polygons in total.
				nPolygon += polygonOutside.length;
			}

			landReport.report(Reportable.REPORT, " 対象のBuildingの総数 = " + Fmt.insertComma(nCityGmlBuilding));
			landReport.report(Reportable.REPORT, " 対象のBuildingのポリゴンの総数 = " + Fmt.insertComma(nPolygon));

			if(arrayBuilding.isEmpty()) {
				landReport.report(Reportable.WARNING, "対象のBuildingが含まれていません");
				appMediator.showReportLastRow();
			} else {
				appMediator.showReportLastRow();


				if(dirSaveObjEach != null) {
					// Copies the list into a typed array for process04.
					Object[] object_ = arrayBuilding.toArray();
					DataSetBuilding[] dataSetBuilding = new DataSetBuilding[object_.length];
					System.arraycopy(object_, 0, dataSetBuilding, 0, object_.length);

					String gmlName = StringUtil.getBodyName(readCityGmls[nGml].getName());

					// The per-file OBJ is named after the input file's body name with ".obj"
					// appended, inside the chosen folder.
					File fileObjEach = new File(dirSaveObjEach, gmlName + ".obj");

					process04(dataSetBuilding, fileObjEach, checkInfo0, checkInfo1);
				}


				// Cancellation is checked only after a file that produced buildings. Returning
				// here also skips the combined OBJ.
				if(measureCanceled) {
					return;
				}
			}
		}


		// OBJ出力
		if(fileObjWhole != null) {
			// The combined OBJ is written once, after every file has been read, and it holds the
			// buildings from all of them.
			if( ! arrayObjWhole.isEmpty()) {
				Object[] object_ = arrayObjWhole.toArray();
				DataSetBuilding[] dataSetBuilding = new DataSetBuilding[object_.length];
				System.arraycopy(object_, 0, dataSetBuilding, 0, object_.length);
				process04(dataSetBuilding, fileObjWhole, checkInfo0, checkInfo1);
			}
		}

	}


	/**
	 * Makes two passes over the buildings: the first gathers the extent and a triangle estimate
	 * for the writer, and the second adds each building's triangles.
	 */
	private void process04(DataSetBuilding[] dataSetBuilding, File fileSaveObj, CheckInfo checkInfo0, CheckInfo checkInfo1) {
		// 対象領域
		Rect3d arrayRect3d = new Rect3d();	// 建物の矩形の合計
		int nTriPoint = 0;	// 三角ポリゴンの総数
		for(int dsb = 0; dsb < dataSetBuilding.length; dsb ++) {
			arrayRect3d.expand(dataSetBuilding[dsb].getRect3d());

			PolygonOutside[] polygonOutside = dataSetBuilding[dsb].getPolygonOutside();
			// Estimates two triangles per polygon, so 10 polygons give 20. The estimate and the
			// X/Y extent, with Z dropped, are given to the OBJWriter constructor.
			nTriPoint += polygonOutside.length * 2;
		}
		Rect2d arrayRect2d = new Rect2d(arrayRect3d.minX, arrayRect3d.minY, arrayRect3d.maxX, arrayRect3d.maxY);


		OBJWriter objWriter = new OBJWriter(arrayRect2d, nTriPoint);
		Color colorBuilding = cityGmlToObjBuilding0Dialog.getColorBuilding();
		// Reset so that the count now covers only the triangles actually added.
		nTriPoint = 0;

		for(int dsb = 0; dsb < dataSetBuilding.length; dsb ++) {
			DataSetBuilding dsbBuilding = dataSetBuilding[dsb];

			// Each building gets its own group and material named after its gml id, so the id "b1"
			// gives "group_b1" and "mtl_b1". All of them use the same dialog color.
			String gmlId = dsbBuilding.getCityGmlBuilding().getGmlId();
			String gNameBuilding = "group_" + gmlId;
			String sNameBuilding = "mtl_" + gmlId;

			objWriter.addMaterial(sNameBuilding, colorBuilding, 1.0);
			objWriter.addGroup(gNameBuilding, sNameBuilding);


			PolygonOutside[] polygonOutside = dsbBuilding.getPolygonOutside();
			for(int po = 0; po < polygonOutside.length; po ++) {
				TriPoint[] verticalTriPoint = polygonOutside[po].createVerticalTriPoint();
				// Polygons for which createVerticalTriPoint returns null add no triangles.
				if(verticalTriPoint != null) {
					for(int vtp = 0; vtp < verticalTriPoint.length; vtp ++) {
						objWriter.addTriPoint(gNameBuilding, verticalTriPoint[vtp], false);
						nTriPoint ++;
					}
				}
			}

		}


		// OBJ出力
		if(fileSaveObj != null) {
			// No file is written when there are no triangles. Without a license, usePolyLine is
			// true, and this is the altered output the license prompt warns about.
			if(nTriPoint > 0) {
				boolean usePolyLine = ! hasLicense;
				objWriter.writeObjFile(fileSaveObj.getAbsolutePath(), landReport, "三角ポリゴン数=" + Fmt.insertComma(nTriPoint), usePolyLine);
			}
		}

	}


	/**
	 * Ties one building to its source file and polygons, and computes the building's 3D bounding
	 * box once, at construction, so that process04 can reuse it.
	 */
	private class DataSetBuilding {
		private File fileOpenGml;
		private CityGmlBuilding cityGmlBuilding;
		private PolygonOutside[] polygonOutside;
		private Rect3d rect3d;


		DataSetBuilding(File fileOpenGml, CityGmlBuilding cityGmlBuilding, PolygonOutside[] polygonOutside) {
			this.fileOpenGml = fileOpenGml;
			this.cityGmlBuilding = cityGmlBuilding;
			this.polygonOutside = polygonOutside;

			this.rect3d = PolygonOutsideUtil.getRect3d(polygonOutside);

			hashCode();
		}


		CityGmlBuilding getCityGmlBuilding() {
			return cityGmlBuilding;
		}


		PolygonOutside[] getPolygonOutside() {
			return polygonOutside;
		}


		Rect3d getRect3d() {
			return rect3d;
		}

	}

}
