/*
 * Opens a georeferenced raster image and registers it with the application under the layer index
 * c. The world rectangle comes from the first source that yields one: the world file beside the
 * image, then coordinates stored in the TIFF, then a map sheet name parsed from the file name, and
 * finally a pixel-sized placeholder rectangle. An image whose name is already registered under c,
 * or whose rectangle misses rectSum, is rejected. On success the image is loaded and wrapped in an
 * ImageMediator, which is handed to the mediator, the data manager and, when present, the 3D
 * scene; rectOut is then grown to include it.
 */
package ixdefen.main.image;

import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.image.ImageData;
import ixdefen.file.tfw.TFWData;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.file.tif.TIFUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.LandReport;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Lang;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

public class ImageOpenUtil {

	public static boolean openImageFile(File tifFile , int c , Rect2d rectSum , Rect2d rectOut, AppMediator appMediator) {
		final LandReport landReport = appMediator.getLandReport();
		if (tifFile.isFile() == false) {
			ErrorLog.println("ImageOpenUtil::openImageFile file not file");
			return false;
		}

		// A name already registered under c also makes this method return false, just like a
		// failure.
		if (isDoneOpen(tifFile,c,appMediator)) return false;

		Rect2d rect = null;
		String TFWName = TFWDataUtil.getWorldFileName(tifFile.getAbsolutePath());
		if (TFWName != null) {
			File TFWFile = new File(TFWName);
			if (TFWFile.exists()) {
				TFWData TFWData = new TFWData();
				if (TFWData.readWorldFile(TFWName, landReport)==true) {
					rect = TFWData.getWorldRectangle(tifFile);
				}
			}
		}

		if (rect == null) {
			rect = TIFUtil.getWorldRectangle(tifFile);
		}

		if (rect == null) {
			// Hyphens are removed from the base name before the sheet-name test; the stripped name
			// and 2500 are passed together to SheetUtil.
			String name = StringUtil.removeAny( StringUtil.getBodyName(tifFile.getName()) ,  '-' );
			if (SheetUtil.hasSheetName(name)) {
				rect = SheetUtil.getSheetRect(name, 2500);
			}
		}

		if (rect == null) {
			/*ダミーの境界座標を作る*/
			Dimension dim = TIFUtil.getImageSize(tifFile);
			if(dim ==null){
				landReport.report(Reportable.WARNING,tifFile.getAbsolutePath()+"のサイズが取得できません");
				return false;
			}
			// This rectangle is in pixel units: a 4000×3000 image gets (0,0)-(4000,3000), so it
			// has no real-world position.
			rect = new Rect2d(0, 0, dim.width, dim.height);
		}

		if (rect == null) {
			landReport.report(Reportable.WARNING,tifFile.getAbsolutePath()+Lang.select(" 表示する範囲が取得できませんでした"," cannot get corner coordinates"));
			return false;
		}
		// A null rectSum turns the extent filter off. Otherwise an image that does not intersect
		// it is rejected before any pixel data is read.
		if(rectSum!=null){
			if(!rect.isIntersect(rectSum)){
				return false;
			}
		}

		ImageData ImageData = new ImageData(tifFile.getAbsolutePath(), tifFile.getName() , rect, null , true , 4 );
		boolean flagImageData = ImageData.loadImage();
		if (flagImageData == false) {
			landReport.report(Reportable.WARNING,tifFile.getAbsolutePath()+Lang.select(" リードできませんでした"," cannot read"));
			return false;
		}
		ImageMediator ImageMediator = new ImageMediator(ImageData);

		DataManager dataManager = appMediator.getDataManager();
		appMediator.addImageMediator(ImageMediator,c);
		dataManager.addImageNode(tifFile.getName(),ImageMediator,c);
		landReport.report(Reportable.REPORT,tifFile.getAbsolutePath() + Lang.select(" リードしました"," read"));
		landReport.report(Reportable.REPORT," X : " + Fmt.fmt(rect.minY,3)+" - " + Fmt.fmt(rect.maxY,3));
		landReport.report(Reportable.REPORT," Y : " + Fmt.fmt(rect.minX,3)+" - " + Fmt.fmt(rect.maxX,3));

		TrunkScene trunkScene = appMediator.getTrunkScene();
		if(trunkScene!=null) {
			trunkScene.addMapRectangle(ImageMediator.getBoundingBox(), false);
		}

		// Across repeated calls, rectOut collects the union of the extents of every image opened
		// successfully.
		if(rectOut!=null){
			rectOut.expand(rect);
		}
		return true;
	}

	/**
	 * Scans the list of mediators for c in order and looks for an exact file-name match. Only the
	 * name is compared, so identically named files in different folders count as the same image.
	 */
	public static boolean isDoneOpen(File tifFile, int c, AppMediator appMediator) {
		String fileName = tifFile.getName();
		ArrayList<ImageMediator> imageMediatorList = appMediator.getImageMediatorList(c);
		int imageSize = imageMediatorList.size();
		for (int ii = 0; ii < imageSize; ii++) {
			if (imageMediatorList.get(ii).getImageData().getFileName().compareTo(fileName) == 0) {
				return true;
			}
		}
		return false;
	}

}
