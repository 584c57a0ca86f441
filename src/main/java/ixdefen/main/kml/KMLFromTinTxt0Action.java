/*
 * Converts triangle (TIN) text files into KML or KMZ files. processDialog checks the license and
 * shows a reusable dialog. process00 then hands off through process01 and process02, which read
 * the dialog's choices and pick either one file or every text file in a folder. process03 reads
 * each file into triangles and writes one Kml document, and process04 fills its folder.
 * processDialog must have returned true before process00 runs, because the later steps read
 * kmlFromTinTxt0Dialog, which is null until then. Progress goes into the inherited measure fields,
 * and the inherited hasLicense flag decides how many triangles are written.
 */
package ixdefen.main.kml;

import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Kml;
import de.micromata.opengis.kml.v_2_2_0.Placemark;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;

/**
 * TIN(.txt) ファイルの内容をKMLに出力する.
 */
public class KMLFromTinTxt0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "TIN(.txt)からKML・KMZ";
	
	private static final String PLACE_NAME = "TIN";
    
	private KMLFromTinTxt0Dialog kmlFromTinTxt0Dialog;

	public KMLFromTinTxt0Action(boolean isEnable, AppMediator appMediator) {
		super(MENU_NAME, isEnable, appMediator);
	}

	@Override
	public boolean processDialog() {

		// Sets the inherited flag that process04 reads to decide whether every fifth triangle is
		// left out.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		if (!hasLicense) {
			// If the user declines the reduced-output confirmation, false is returned and nothing
			// is converted.
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のエンティティしか出力しません")) {
				return false;
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred only on first use; on later runs the same
		// instance is only re-initialized.
		if (kmlFromTinTxt0Dialog == null) {
			kmlFromTinTxt0Dialog = new KMLFromTinTxt0Dialog(MENU_NAME, appMediator);
			kmlFromTinTxt0Dialog.initialize();
			kmlFromTinTxt0Dialog.pack();
			kmlFromTinTxt0Dialog.setLocationToCenter(landFrame);
		}
		else {
			kmlFromTinTxt0Dialog.initialize();
		}
		kmlFromTinTxt0Dialog.setVisible(true);
		// A cancelled dialog returns false, so process00 is not reached with stale choices.
		if (!kmlFromTinTxt0Dialog.isOK()) {
			return false;
		}

		return true;
	}
	
	@Override
	public boolean process00(CheckInfo structureCheckInfo, CheckInfo mapCheckInfo, Rect3d worldRect3d) {
		process01(structureCheckInfo, worldRect3d);
    	return true;
	}
	
	private void process01(CheckInfo currentCheckInfo,  Rect3d worldRect3d) {
		process02(currentCheckInfo,  worldRect3d);
	}
	
	private void process02(CheckInfo currentCheckInfo,  Rect3d worldRect3d) {
		
		// The KML/KMZ choice is read once and applies to every file written in this run.
		boolean isKmz = kmlFromTinTxt0Dialog.isKmlOrKmzKmz();
		
		if (!kmlFromTinTxt0Dialog.isFileOrFolderFile()) {
			// フォルダ入力
			String openTinTxtFolder = kmlFromTinTxt0Dialog.getOpenTxt();
			if ((openTinTxtFolder != null) && (openTinTxtFolder.length() != 0)) {
				File folderOpenTinTxt = new File(openTinTxtFolder);
				if (!folderOpenTinTxt.exists()) {
					landReport.report(Reportable.WARNING, folderOpenTinTxt.getAbsolutePath() + "がありません");
					return;
				}
				// テキストファイルを列挙する
				File[] tinTxtFiles = TXTFileUtil.listupTxtFiles(folderOpenTinTxt, landReport);
				if (tinTxtFiles == null) {
					return;
				}
				File folderSaveKml = null;
				String saveKml = kmlFromTinTxt0Dialog.getSaveKml();
				if (saveKml != null && saveKml.length() > 0) {
					folderSaveKml = new File(saveKml);
					if (!folderSaveKml.exists()) {
						landReport.report(Reportable.WARNING, folderSaveKml.getAbsolutePath() + "がありません");
						return;
					}
				}
				// These inherited progress fields are updated before each file; for example, the
				// third of 10 files shows "3 / 10 name.txt".
				measureCountAll = tinTxtFiles.length;
				for (int i = 0; i < tinTxtFiles.length; i++) {
					measureCountCurrent = i;
					measureString0 = (i + 1) + " / " + tinTxtFiles.length + " " + tinTxtFiles[i].getName();
					String bodyName = StringUtil .getBodyName(tinTxtFiles[i].getName());
					// The output name is the input's body name plus the chosen extension, e.g.
					// "a.txt" becomes "a.kmz". With no output folder, File(null, name) resolves
					// the name alone, relative to the working directory.
					File saveKml1 = new File(folderSaveKml, bodyName + (isKmz ? ".kmz":".kml") );
					// テキストファイルを指定して変換
					process03(tinTxtFiles[i], isKmz, saveKml1, currentCheckInfo, worldRect3d);
				}
			}
		}
	
		else {
		// ファイル入力
		
			String openTinTxt = kmlFromTinTxt0Dialog.getOpenTxt();
				
			if (openTinTxt == null || openTinTxt.length() == 0) {
				appMediator.showWarningDialog("入力のTIN(.txt)ファイルが指定されていません");
				return;
			}
			
			File fileOpenTinTxt = new File(openTinTxt);
			if (!fileOpenTinTxt.exists()) {
				appMediator.showWarningDialog("ファイル[" + openTinTxt + "]がありません");
				return;
			}
			if (!fileOpenTinTxt.isFile()) {
				appMediator.showWarningDialog("ファイル[" + openTinTxt + "]はファイルではありません");
				return;
			}
			
			File fileSaveKml = null;
			String saveKml = kmlFromTinTxt0Dialog.getSaveKml();
			if (saveKml != null && saveKml.length() > 0) {
				// An extension is appended only when the given one does not already match,
				// ignoring case: "out.KML" stays as is, "out" becomes "out.kml", and "out.kml"
				// with KMZ chosen becomes "out.kml.kmz".
				String extension = StringUtil.getExtension(saveKml);
				if (isKmz) {
					if (extension == null || extension.compareToIgnoreCase("kmz") != 0) {
						saveKml = saveKml + ".kmz";
					}
				}
				else {
					if (extension == null || extension.compareToIgnoreCase("kml") != 0) {
						saveKml = saveKml + ".kml";
					}
				}
				fileSaveKml = new File(saveKml);
			}
			
			process03(fileOpenTinTxt, isKmz, fileSaveKml, currentCheckInfo, worldRect3d);
		}
	}
	
	// ファイルを指定して変換
	private void process03(File fileOpenTinTxt, boolean isKmz, File fileSaveKml, CheckInfo currentCheckInfo,  Rect3d worldRect3d) {

		// A null result means the text could not be read; nothing is written for this file.
		TriPoint[] triPoints = TINTxtReader.createTriPointArray(fileOpenTinTxt,  landReport, false);
		if (triPoints == null) {
			return;
		}
		
		Kml kml = new Kml();
		Folder folder = kml.createAndSetFolder();
		// The placemark is added to the folder before process04 runs, so even a file with no
		// triangles is saved with this one empty placemark.
		Placemark placemark = folder.createAndAddPlacemark();
		process04(triPoints, folder, placemark);
		
		try {
			if (isKmz) {
				// marshalAsKmz takes a path string, while marshal takes the File directly.
				kml.marshalAsKmz(fileSaveKml.getAbsolutePath());
			}
			else {
				kml.marshal(fileSaveKml);
			}
			landReport.reportSave(fileSaveKml);
			
		} catch (Exception e) {
			e.printStackTrace();
			landReport.report(Reportable.WARNING, fileSaveKml.getAbsolutePath() + "の保存に失敗しました: " + e.getMessage());
		}
	}
	
	private void process04(TriPoint[] triPoints, Folder folder, Placemark placemark) {
		
		ArrayList<Point2d> pointList = new ArrayList<Point2d>();
		ArrayList<Polyline2d> lineList = new ArrayList<Polyline2d>();
		ArrayList<Polyline2d> areaList = new ArrayList<Polyline2d>(triPoints.length);
		ArrayList<Polyline3d> polyline3dList = new ArrayList<Polyline3d>(triPoints.length);
		
		// 面データ (ライセンスが無い場合は5個に1個を出力しない)
		for (int i = 0; i < triPoints.length; i++) {
			// Without a license, indices where i % 5 == 4 are dropped; for example, of 10
			// triangles, indices 4 and 9 are skipped and 8 are written.
			if (!hasLicense && i%5 == 4) {
				Chk.wrt("KMLFromTinTxt0Action::process04 skip ii=" + i);
			}
			else {	
				polyline3dList.add(triPoints[i].createPolyline3d());
			}
		}

		if (!pointList.isEmpty() || !lineList.isEmpty() || !areaList.isEmpty() || !polyline3dList.isEmpty()) {
			// All shapes are drawn in gray, and the 3D flag and coordinate system number come from
			// the dialog.
			KMLSaveUtil.addPlacemarkPointPolylineToFolder(PLACE_NAME, pointList, lineList, areaList, polyline3dList,
					kmlFromTinTxt0Dialog.isKmlIs3D(),kmlFromTinTxt0Dialog.getCoordSystemNumber(), Color.GRAY, folder);
		}
	}
}
