/*
 * Recolors the pixels of every image in a folder with one fill color, depending on whether each
 * pixel lies inside or outside closed polygons read from a vector file. processDialog, or
 * processDialogForBatch with a settings file, prepares the dialog whose getters later supply every
 * parameter. process00 calls process01, which only warns about a missing license, and process01
 * calls process02. process02 checks the paths, builds a PolygonChecker and runs process03 on each
 * image. process03 maps each pixel to a world cell, asks process04 whether the polygons cover
 * enough of that cell, repaints the pixel, and saves the image with its world file. The
 * measureCount and measureString fields report progress, and measureCanceled stops the loop
 * between images.
 */
package ixdefen.main.image;

import java.awt.image.BufferedImage;
import java.io.File;

import ixdefen.check.PolygonChecker;
import ixdefen.file.image.ImageFileUtil;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.tfw.TFWData;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.Area2Util;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * 画像にポリゴン内外による塗色を行う
 */
public class ImageOrthoAndPolygon0Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "オルソ画像を塗る(ポリゴン内外)";

	private ImageOrthoAndPolygon0Dialog imageOrthoAndPolygon0Dialog;

	public ImageOrthoAndPolygon0Action(boolean hasOption, AppMediator appMediator) {
		super(MENU_NAME,hasOption, appMediator);
	}

	/**
	 * hasLicense is only ever set to true here. Any one of the three option checks grants it, and
	 * nothing in this method resets it.
	 */
	private void processCheckLicense() {
		if(OptOpt.optionAerotech()) hasLicense=true;
		if(OptOpt.option_kk_atec_jp_20191210()) hasLicense=true;
		if(AppOpt.isLicenseOK()) hasLicense=true;
	}

	@Override
	public boolean processDialog() {
		processCheckLicense();
		if (!hasLicense) {
			// Without a license the user must confirm before continuing. Declining returns false
			// before the dialog is shown.
			if(!appMediator.showConfirmDialog(MENU_NAME,"ライセンスが設定されていないので、一部の画像が保存されません")) {
				return false;
			}
		}
		String processName = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built and centered once, then reused. Later calls only run initialize on
		// it again.
		if (imageOrthoAndPolygon0Dialog == null) {
			imageOrthoAndPolygon0Dialog = new ImageOrthoAndPolygon0Dialog(MENU_NAME,processName,null,appMediator);
			imageOrthoAndPolygon0Dialog.initialize();
			imageOrthoAndPolygon0Dialog.pack();
			imageOrthoAndPolygon0Dialog.setLocationToCenter(landFrame);
		} else {
			imageOrthoAndPolygon0Dialog.initialize();
		}
		imageOrthoAndPolygon0Dialog.setVisible(true);
		if (!imageOrthoAndPolygon0Dialog.isOK())
			return false;

		return true;
	}

	/**
	 * Batch variant: it skips the license prompt and never shows the dialog. A new dialog receives
	 * aoxFile through its constructor, and a reused one receives it through updateIni before
	 * initialize.
	 */
	public void processDialogForBatch(File aoxFile, Reportable logWriter) {
		processCheckLicense();
		String processName = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (imageOrthoAndPolygon0Dialog == null) {
			imageOrthoAndPolygon0Dialog = new ImageOrthoAndPolygon0Dialog(MENU_NAME,processName, aoxFile, appMediator);
			imageOrthoAndPolygon0Dialog.initialize();
			imageOrthoAndPolygon0Dialog.pack();
			imageOrthoAndPolygon0Dialog.setLocationToCenter(landFrame);
		} else {
			imageOrthoAndPolygon0Dialog.updateIni(true, aoxFile);
			imageOrthoAndPolygon0Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo checkInfoIn, CheckInfo checkInfoOut,Rect3d bound) {
		// The Z range of bound is forced to zero. The method returns true even when process02
		// stops early on a missing file.
		bound.minZ = 0.0;
		bound.maxZ = 0.0;
		process01(checkInfoIn,checkInfoOut,bound);
		return true;
	}

	private void process01(CheckInfo checkInfoIn, CheckInfo checkInfoOut,Rect3d bound) {

		if (!hasLicense) {
			landReport.report(Reportable.WARNING,menuName + " - ライセンスが設定されていません");
		}

		process02(checkInfoIn,checkInfoOut,bound);
	}

	/**
	 * 画像をポリゴン内外で色を塗り替える
	 */
	private void process02(CheckInfo checkInfoIn,CheckInfo checkInfoOut,Rect3d bound) {

		double percentOverlap = imageOrthoAndPolygon0Dialog.getPercentOverlap();

		landReport.report(Reportable.REPORT,"画像の１ピクセルに占めるポリゴンの割合（パーセント） = " + percentOverlap);

		String openTif = imageOrthoAndPolygon0Dialog.getOpenTif();
		// Each check warns and returns early, so nothing runs unless the input folder, output
		// folder and polygon file are all given and all exist.
		if (openTif==null||openTif.length() == 0) {
			appMediator.showWarningDialog("画像の入力ファイルが指定されていません");
			return;
		}

		File tifFolder = new File(openTif);
		if (!tifFolder.exists()) {
			appMediator.showWarningDialog("ファイル["+openTif+"]がありません");
			return;
		}
		String fileExtension = imageOrthoAndPolygon0Dialog.getFileExtensionOpen();
		// A null result from listupImageFiles is treated as "no files with this extension".
		File[] tifFiles = ImageFileUtil.listupImageFiles(fileExtension, tifFolder, landReport);
		if (tifFiles==null) {
			landReport.report(Reportable.WARNING,tifFolder.getAbsolutePath()+"に."+fileExtension+"がありません");
			return;
		}

		String saveImage = imageOrthoAndPolygon0Dialog.getSaveImage();
		if (saveImage==null||saveImage.length() == 0) {
			appMediator.showWarningDialog("画像の出力ファイルが指定されていません");
			return;
		}

		File outputFolder = new File(saveImage);
		if (!outputFolder.exists()) {
			appMediator.showWarningDialog("ファイル["+saveImage+"]がありません");
			return;
		}
		landReport.report(Reportable.REPORT,"画像の入力フォルダ " + tifFolder.getAbsolutePath());
		landReport.report(Reportable.REPORT,"画像の出力フォルダ "+outputFolder.getAbsolutePath());
		String openDxf = imageOrthoAndPolygon0Dialog.getOpenDxf();
		if (openDxf==null||openDxf.length() == 0) {
			appMediator.showWarningDialog("シェープファイル入力ファイルが指定されていません");
			return;
		}

		File dxfFile = new File(openDxf);
		if (!dxfFile.exists()) {
			appMediator.showWarningDialog("ファイル["+dxfFile.getAbsolutePath()+"]がありません");
			return;
		}

		LandFrame landFrame = appMediator.getLandFrame();
		PolygonChecker polygonChecker = DifferentExtensions.createPolygonChecker(dxfFile, 0, checkInfoIn, monitorMulti, landReport, landFrame);
		// The progress monitor is pointed at this action once the polygon structure has been
		// built.
		monitorMulti.changeMeasureable(this);
		if (polygonChecker == null) {
			appMediator.showWarningDialog("ファイル["+dxfFile.getAbsolutePath()+"]からポリゴンの検索構造が作成できません");
			return;
		}
		// The polygons read from the file are recorded in checkInfoIn before any image is
		// processed.
		PolygonOutsideUtil.processToCheckInfo(polygonChecker.referPolygonOutside(), dxfFile.getName()+"の閉じたポリライン", checkInfoIn);
		appMediator.showReportLastRow();

		measureCountAll = tifFiles.length;
		for (int ii = 0; ii < tifFiles.length; ii++) {
			measureCountCurrent = ii;
			measureString0 = (ii + 1) + " / " + tifFiles.length + " " + tifFiles[ii].getName();
			// Each output file keeps its input name inside the output folder. If the output folder
			// is the input folder, the source images are overwritten.
			File outFile = new File(outputFolder, tifFiles[ii].getName());
			process03(tifFiles[ii],polygonChecker,outFile,checkInfoIn,checkInfoOut);

			// Cancellation is checked only after a whole image has been finished.
			if (measureCanceled) {
				break;
			}
		}
	}

	private void process03(File tifFile, PolygonChecker polygonChecker, File outFile,CheckInfo checkInfoIn,CheckInfo checkInfoOut) {

		// An image with no derivable world data is skipped without a warning here.
		TFWData tfwData = TFWDataUtil.createTfwDataFromTif(tifFile, landReport);
		if (tfwData==null) {
			return;
		}

		BufferedImage bi = ImageUtil.readImageFile(tifFile, landReport);
		if (bi == null) {
			landReport.report(Reportable.WARNING,tifFile.getAbsolutePath()+"がリードできません");
			return;
		}
		int width = bi.getWidth();
		int height = bi.getHeight();
		Chk.wrt("ImageOrthoAndPolygon0Action::process03 "+tifFile.getName()+" width="+width+" height="+height);

		Rect2d rect = tfwData.getWorldRectangle(width, height);
		// Ground size of one pixel. For example, a world width of 100 over 2000 pixels gives
		// pitchX = 0.05.
		double pitchX = (rect.maxX - rect.minX) / width;
		double pitchY = (rect.maxY - rect.minY) / height;
		Chk.wrt("ImageOrthoAndPolygon0Action::process03 pitchX = "+pitchX);
		Chk.wrt("ImageOrthoAndPolygon0Action::process03 pitchY = "+pitchY);
		double percentOverlap = imageOrthoAndPolygon0Dialog.getPercentOverlap();
		boolean replaceInside = imageOrthoAndPolygon0Dialog.isReplaceInside();
		int fillColor = imageOrthoAndPolygon0Dialog.getFillColor().getRGB();
		int countReplace = 0;
		// These counters now track rows of this image and replace the image counters that
		// process02 set.
		measureCountAll = height;
		measureCountCurrent = 0;
		for (int py = 0; py < height; py++) {
			measureCountCurrent++;
			measureString1 = (py+1)+" / "+height+" 行";
			for (int px = 0; px < width; px++) {
				// The cell for pixel (px,py). py counts upward from rect.minY, so py=0 is the
				// bottom row of the world extent.
				Rect2d rect2d = new Rect2d(
					rect.minX + pitchX * (px+0),
					rect.minY + pitchY * (py+0),
					rect.minX + pitchX * (px+1),
					rect.minY + pitchY * (py+1)
					);
				// A null result means no polygon is near the cell, so contain stays false and the
				// pixel counts as outside.
				PolygonOutside[] nearPolygonOutside  = polygonChecker.getPolygonByRectangle(rect2d);
				boolean contain = false;
				if (nearPolygonOutside==null) {
				} else {
					contain = process04 (percentOverlap, rect2d, nearPolygonOutside);
				}
				// replaceInside picks which side is painted. Each pixel takes exactly one of these
				// two paths, and countReplace counts the pixels that were painted.
				if (contain) {
					if (replaceInside) {
						// The image row is flipped because image row 0 is the top. With height
						// 1000, py=0 writes row 999.
						bi.setRGB(px, height-py-1, fillColor);
						countReplace++;
					}
				} else {
					if (!replaceInside) {
						bi.setRGB(px, height-py-1, fillColor);
						countReplace++;
					}
				}
			}
		}

		// The world file, report line and output entry (the rectangle's outline) are produced only
		// when the save succeeds.
		if (ImageUtil.saveImageFile(bi, outFile, landReport)) {
			String message1 = "サイズ "+width+"×"+height+" 色を変更したピクセル数 = "+Fmt.insertComma(countReplace);
			landReport.reportSave(outFile,message1);
			TFWDataUtil.writeWorldFile(outFile,rect,width,height,landReport);

			Polyline3d polyline = rect.createPolyline3d();
			Point3d point = rect.createPoint3d();
			consecutiveConfirm++;
			checkInfoOut.addInfo(consecutiveConfirm, outFile.getName()+" "+message1, polyline, point,polyline);
		}
		appMediator.showReportLastRow();
	}

	/**
	 * ピクセルが内外か決定する
	 */
	private boolean process04(double percentOverlap, Rect2d rect2d, PolygonOutside[] nearPolygonOutside ) {

        // maxAreaIndex only shows whether any intersection occurred. The decision itself rests on
        // the summed area.
        int maxAreaIndex = -1;
        double maxArea = Double.NEGATIVE_INFINITY;
        double sumArea = 0;
        Polyline2d pline00 = rect2d.createPolyline2d();
        for (int ii = 0; ii < nearPolygonOutside.length; ii++) {
        	Polyline2d pline01 = nearPolygonOutside[ii].createPolyline2d();
        	Polyline3d[] pileY = Area2Util.getIntersection(
        			pline00.size(), pline00.getX(), pline00.getY(),
					pline01.size(), pline01.getX(), pline01.getY());
        	// A polygon that does not intersect the cell adds no area.
        	if (pileY == null) {
        	} else {
        		double area = Polyline3dUtil.getArea2D(pileY);
        		if (area > maxArea) {
        			maxAreaIndex = ii;
        			maxArea = area;
        		}
        		sumArea = sumArea+area;
        	}
        }

        if (maxAreaIndex == -1) {
        	return false;
        } else {
        	// Example: a cell area of 0.0025 with intersections summing to 0.001 gives 40%. With a
        	// threshold of 50, the pixel is outside. Overlapping polygons can push the sum above
        	// 100%.
        	double overlapPercent = 100 * (sumArea / rect2d.getArea());
        	if (overlapPercent < percentOverlap) {
        		return false;
        	} else {
        		return true;
        	}
        }

	}
}
