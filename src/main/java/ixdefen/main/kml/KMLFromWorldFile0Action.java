/*
 * Turns georeferenced images into GroundOverlay KML or KMZ files. processDialog (interactive) or
 * processDialogForBatch (prepared for a given image, not shown) sets up the shared dialog. One of
 * them must run before process00, because every later step reads its settings from that dialog.
 * process00 passes through process01, which warns when unlicensed, and process02, which reports
 * the settings. process03 checks the output folder and then picks one image or every png, jpg,
 * jpeg, tif or tiff image in a folder. process04 reads the pixel size and the matching world file,
 * derives the ground extent, its outline and its centre, and saves one overlay per image.
 */
package ixdefen.main.kml;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.image.ImageUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.tfw.TFWData;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point2d;

/**
 * ワールドファイルから KMLを出力する.
 */
public class KMLFromWorldFile0Action extends WelraTroAction {
			
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "ワールドファイルからKML・KMZ";
	
	private KMLFromWorldFile0Dialog kmlFromWorldFile0Dialog;
	
	public KMLFromWorldFile0Action(boolean isEnable, AppMediator appMediator) {
			super(MENU_NAME, isEnable, appMediator);
	}

	/**
	 * Both dialog entry points call this; it only ever raises the inherited flag to true.
	 */
	private void processCheckLicense() {
		
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}
	
	@Override
	public boolean processDialog() {

		processCheckLicense();
		if (!hasLicense) {
			// If the user declines the altered-output confirmation, false is returned and nothing
			// is converted.
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します")) {
				return false;
			}
		}
		
		String targetAppName = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		if (kmlFromWorldFile0Dialog == null) {
			// The interactive path passes null for the image file, while the batch path passes the
			// given image.
			kmlFromWorldFile0Dialog = new KMLFromWorldFile0Dialog(MENU_NAME, targetAppName, null, appMediator);
			kmlFromWorldFile0Dialog.initialize();
			kmlFromWorldFile0Dialog.pack();
			kmlFromWorldFile0Dialog.setLocationToCenter(landFrame);
		}
		else {
			kmlFromWorldFile0Dialog.initialize();
		}
		kmlFromWorldFile0Dialog.setVisible(true);
		if (!kmlFromWorldFile0Dialog.isOK()) {
			return false;
		}
    
		return true;
	}
	
	/**
	 * 指定の画像ファイルでダイアログを準備する (表示はしない).
	 */
	public void processDialogForBatch(File fileSearchOpenImage, Reportable reportable) {

		// The batch path asks for no confirmation; a missing license only shows up later as a
		// warning from process01.
		processCheckLicense();
		
		String targetAppName = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
	
		if (kmlFromWorldFile0Dialog == null) {
			kmlFromWorldFile0Dialog = new KMLFromWorldFile0Dialog(MENU_NAME, targetAppName, fileSearchOpenImage, appMediator);
			kmlFromWorldFile0Dialog.initialize();
			kmlFromWorldFile0Dialog.pack();
			kmlFromWorldFile0Dialog.setLocationToCenter(landFrame);
		}
		else {
			// A reused dialog receives the new image through updateIni, because the constructor,
			// which takes the image on first use, does not run again.
			kmlFromWorldFile0Dialog.updateIni(true, fileSearchOpenImage);
			kmlFromWorldFile0Dialog.initialize();
		}
	}
	
	@Override
	public boolean process00(CheckInfo structureCheckInfo, CheckInfo mapCheckInfo,  Rect3d worldRect3d) {
		process01(structureCheckInfo, mapCheckInfo, worldRect3d);
    	return true;
	}
	
    public void process01(CheckInfo currentCheckInfo, CheckInfo mapCheckInfo, Rect3d worldRect3d) {
		// The warning does not stop processing.
		if (!hasLicense) {
			landReport.report(Reportable.WARNING,  menuName + " - ライセンスが設定されていません");
		}
		
		process02(currentCheckInfo, mapCheckInfo, worldRect3d);
	}
	
	public void process02(CheckInfo structureCheckInfo, CheckInfo mapCheckInfo, Rect3d worldRect3d) {
		
		// These settings are only reported here; process04 reads them again from the dialog for
		// each image.
		int epsgCode = kmlFromWorldFile0Dialog.getCoordSystemNumber();
		landReport.report(Reportable.REPORT, "平面直角座標系 = " + epsgCode);	
		boolean visibility1 = kmlFromWorldFile0Dialog.isVisibility1();
		boolean visibility0 = kmlFromWorldFile0Dialog.isVisibility0(); 
		landReport.report(Reportable.REPORT, "visibility = 1 表示 = " + visibility1);
		landReport.report(Reportable.REPORT, "visibility = 0 非表示 = " + visibility0);
		boolean extensionKml = kmlFromWorldFile0Dialog.isSaveExtensionKml();
		kmlFromWorldFile0Dialog.isSaveExtensionKmz();
		if (extensionKml) {
			landReport.report(Reportable.REPORT, "拡張子 = kml");
		}
		else {
			landReport.report(Reportable.REPORT, "拡張子 = kmz");
		}
		process03(structureCheckInfo, mapCheckInfo, worldRect3d);
	}
	
	private void process03(CheckInfo structureCheckInfo, CheckInfo mapCheckInfo, Rect3d worldRect3d) {
		
		//  出力フォルダ
		File folderSaveKml = null;
		String strFolderSaveKml = kmlFromWorldFile0Dialog.getSaveKml();
		// The output folder is checked before any input, so a missing folder stops the run early.
		// If it is left empty, folderSaveKml stays null and no image is converted.
		if (strFolderSaveKml != null && strFolderSaveKml.length() > 0) {
			folderSaveKml = new File(strFolderSaveKml);
			if (!folderSaveKml.exists()) {
				landReport.report(Reportable.WARNING, strFolderSaveKml + " KML出力フォルダがありません");
				return;
			}
			landReport.report(Reportable.REPORT, "KML出力フォルダ " + folderSaveKml.getAbsolutePath());
		}
		
		if (!kmlFromWorldFile0Dialog.isFileOrFolderFile()) {
			// フォルダ入力
			String openPngFolder = kmlFromWorldFile0Dialog.getOpenPng();
			if ((openPngFolder == null) || (openPngFolder.length() == 0)) {
				landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
				return;
			}
			
			File folderOpenPng = new File(openPngFolder);
			if (!folderOpenPng.exists()) {
				landReport.report(Reportable.WARNING, openPngFolder + " フォルダがありません");
				return;
			}
			if (!folderOpenPng.isDirectory()) {
				landReport.report(Reportable.WARNING, openPngFolder + " フォルダではありません");
				return;
			}

			// listFiles returns null when the path cannot be listed.
			File[] fileOpenPngs = folderOpenPng.listFiles();
			if (fileOpenPngs == null) {
				landReport.report(Reportable.WARNING, openPngFolder + " ファイルがありません");
				return;
			}
		
			ArrayList<File> files = new ArrayList<File>(fileOpenPngs.length);
			for (int i = 0; i < fileOpenPngs.length; i++) {
				// Names with no extension give null and are skipped.
				String extension = StringUtil.getExtension(fileOpenPngs[i].getName());
				if (extension != null) {
					// Matching ignores case, so "A.TIF" is accepted and "a.bmp" is not.
					if (extension.compareToIgnoreCase("png") == 0
					|| extension.compareToIgnoreCase("jpg") == 0
					|| extension.compareToIgnoreCase("jpeg") == 0
					|| extension.compareToIgnoreCase("tiff") == 0
					|| extension.compareToIgnoreCase("tif") == 0) {
						files.add(fileOpenPngs[i]);
					}
				}
			}
			if (files.isEmpty()) {
				landReport.report(Reportable.WARNING, openPngFolder + " 拡張子が png jpg tif のファイルがありません");
				return;
			}
			File[] fileImageFiles = FileFileUtil.systemArraycopy(files);
			
			measureCountAll = fileImageFiles.length;
			for (int i = 0; i < fileImageFiles.length; i++) {
				measureCountCurrent = i;
				measureString0 = (i + 1) + " / " + fileImageFiles.length + " " + fileImageFiles[i].getName();
				// With no output folder, the loop only advances the progress fields.
				if (folderSaveKml != null) {
					process04(fileImageFiles[i], folderSaveKml, structureCheckInfo, mapCheckInfo);
					// The report view is refreshed after each image so progress stays visible
					// during long folder runs.
					appMediator.showReportLastRow();
				}
			}
		}
	
		else {
		// ファイル入力
			String openPng = kmlFromWorldFile0Dialog.getOpenPng();
			if (openPng == null || openPng.length() == 0) {
				landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
				return;
			}
			
			File fileOpenPng = new File(openPng);
			if (!fileOpenPng.exists()) {
				landReport.report(Reportable.WARNING, openPng + " ファイルがありません");
				return;
			}
			if (!fileOpenPng.isFile()) {
				landReport.report(Reportable.WARNING, openPng + " ファイルではありません");
				return;
			}
			
			if (folderSaveKml != null) {
				process04(fileOpenPng, folderSaveKml, structureCheckInfo, mapCheckInfo);
			}
		}
	}
	
    private void process04(File fileOpenPng, File folderSaveKml, CheckInfo structureCheckInfo, CheckInfo mapCheckInfo) {
    	
    	// Existence is checked again here, because the file list was taken earlier and entries may
    	// have gone since.
    	if (!fileOpenPng.exists()) {
    		ErrorLog.println("KMLFromWorldFile0Action::process04 fileOpenPng is not exist");
    		return;
    	}
    	
		// A null image means it could not be read; it is skipped without writing output.
		BufferedImage pngImage = ImageUtil.readImageFile(fileOpenPng, landReport);
		if (pngImage == null) {
			return;
		}
		
		// The pixel size is needed to turn the world file's per-pixel transform into a ground
		// extent.
		int imageWidth = pngImage.getWidth();
		int imageHeight = pngImage.getHeight();
	
		// ワールドファイルから tfwData を作成する
		File fileWorldFile = TFWDataUtil.getWorldFileFile(fileOpenPng);
		if (fileWorldFile != null && fileWorldFile.exists()) {
			
			TFWData tfwData = TFWDataUtil.createTfwDataFromTfw(fileWorldFile, landReport);
			if (tfwData == null) {
				ErrorLog.println("KMLFromWorldFile0Action::process04 tfwData is null for " + fileWorldFile.getAbsolutePath());
				return;
			}
			
			landReport.reportOpen(fileWorldFile);
			
			// The centre is the midpoint of the extent; for example, minX 100, maxX 300, minY 50
			// and maxY 150 give (200, 100).
			Rect2d worldRect2d = tfwData.getWorldRectangle(imageWidth, imageHeight);
			Point2d point2d = new Point2d((worldRect2d.minX + worldRect2d.maxX)/2.0,  (worldRect2d.minY + worldRect2d.maxY)/2.0);
			Polyline2d polyline2d = worldRect2d.createPolyline2d();
		
			int epsgCode = kmlFromWorldFile0Dialog.getCoordSystemNumber();
			boolean visibility1 = kmlFromWorldFile0Dialog.isVisibility1();
			kmlFromWorldFile0Dialog.isVisibility0();
			String bodyName = StringUtil.getBodyName(fileOpenPng.getName());
			boolean saveExtensionKml = kmlFromWorldFile0Dialog.isSaveExtensionKml();
			kmlFromWorldFile0Dialog.isSaveExtensionKmz();
			// For example, "map.png" with KML chosen is saved as "map.kml" in the output folder.
			String extension = saveExtensionKml ? ".kml":".kmz";
			File fileSaveKml = new File(folderSaveKml, bodyName + extension);
			
			// The overlay refers to the image file itself and carries the outline, the centre, the
			// visibility flag and the EPSG code chosen in the dialog.
			KMLSaveUtil.saveKmlFile_GroundOverlay(bodyName, visibility1, point2d, polyline2d, fileOpenPng, epsgCode, fileSaveKml, landReport);
		}
		else {
			// An image without a world file is only warned about; the remaining images are still
			// processed.
			landReport.report(Reportable.WARNING, fileOpenPng.getAbsolutePath()  + " 対応するワールドファイルがありません");
		}
	}
}
