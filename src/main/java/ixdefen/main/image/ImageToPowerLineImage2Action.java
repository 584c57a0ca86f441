/*
 * Recolors orthophoto images using polygons from shapefiles. Each pixel becomes a world-coordinate
 * rectangle, computed from the image's world-file data. When the overlapping polygons cover at
 * least the percentage set in the dialog, the pixel takes the color from the COLOR attribute of
 * the polygon with the largest overlap. A dialog method must run first, because process02 and
 * process03 read every path and the percentage from the dialog field. The chain process00 →
 * process01 → process02 validates the folders and loads all shapefiles into one PolygonChecker;
 * process03 then recolors, saves and records each image in turn.
 */
package ixdefen.main.image;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import ixdefen.check.PolygonChecker;
import ixdefen.file.image.ImageFileUtil;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.tfw.TFWData;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.Area2Util;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileColor;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
オルソ画像着彩2
*/
public class ImageToPowerLineImage2Action extends WelraTroAction{

	/** シリアルバージョン */
	private static final long serialVersionUID = 1L;

	/** メニュー 文字列 */
	private static final String MENU_NAME = "オルソ画像着彩2";

	/** フィールド名 */
	private static final String FIELD_NAME_COLOR = "COLOR";

	/** ダイアログ */
	private ImageToPowerLineImage2Dialog imageToPowerLineImage2Dialog;

	/**
	コンストラクタ
	@param _hasLicense ライセンス
	@param _appMediator メディエータ
	*/
	public ImageToPowerLineImage2Action(boolean _hasLicense,
			AppMediator _appMediator){

		super(MENU_NAME, _hasLicense, _appMediator);
	}

	/**
	ライセンスをチェックする
	*/
	private void processCheckLicense(){

		// Either option can only raise hasLicense to true; nothing here clears it, so a previously
		// granted license stays granted.
		if(OptOpt.optionAerotech()){

			hasLicense = true;
		}
		if(AppOpt.isLicenseOK()){

			hasLicense = true;
		}
	}


	/**
	ダイアログで入力する
	@return ダイアログが正常終了ならtrue
	*/
	@Override
	public boolean processDialog(){

		processCheckLicense();
		if(!hasLicense){

			// Without a license the user may still go on after a warning; declining ends the
			// action before the dialog opens.
			if(!appMediator.showConfirmDialog(
					MENU_NAME, "ライセンスが設定されていないので、一部の画像が保存されません")){

				return false;
			}
		}

		final String dialogName = Util.getClassName();
		final LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centered only on first use; later calls reuse the same
		// instance and only re-run initialize.
		if(imageToPowerLineImage2Dialog == null){

			imageToPowerLineImage2Dialog =
					new ImageToPowerLineImage2Dialog(
							MENU_NAME, dialogName, null, appMediator);

			imageToPowerLineImage2Dialog.initialize();
			imageToPowerLineImage2Dialog.pack();
			imageToPowerLineImage2Dialog.setLocationToCenter(landFrame);
		}
		else{

			imageToPowerLineImage2Dialog.initialize();
		}

		imageToPowerLineImage2Dialog.setVisible(true);

		// Only a confirmed dialog lets the action proceed to process00.
		if(!imageToPowerLineImage2Dialog.isOK()){

			return false;
		}

		return true;
	}

	/**
	ダイアログで入力する(バッチ用)
	@param batchIni バッチ INI
	@param batchReport バッチ用 エラーメッセージ出力先
	*/
	public void processDialogForBatch(File batchIni, Reportable batchReport){

		// Unlike processDialog, no confirmation is asked and the dialog is never shown, so a batch
		// run proceeds even without a license.
		processCheckLicense();

		final String dialogName = Util.getClassName();

		final LandFrame landFrame = appMediator.getLandFrame();

		if(imageToPowerLineImage2Dialog == null){

			imageToPowerLineImage2Dialog =
					new ImageToPowerLineImage2Dialog(
							MENU_NAME, dialogName, batchIni, appMediator);

			imageToPowerLineImage2Dialog.initialize();
			imageToPowerLineImage2Dialog.pack();
			imageToPowerLineImage2Dialog.setLocationToCenter(landFrame);
		}
		else{

			//バッチ -> shapeIni
			imageToPowerLineImage2Dialog.updateIni(true, batchIni);
			imageToPowerLineImage2Dialog.initialize();
		}
	}

	/**
	実行本体
	@param priData 主データ
	@param secData 参照用データ
	@param boundaryRect 境界矩形
	@return 常にtrue
	*/
	@Override
	public boolean process00(CheckInfo priData,
			CheckInfo secData, Rect3d boundaryRect){

		// The boundary's Z range is flattened to 0 before processing, and true is returned even
		// when process02 stopped early on bad input.
		boundaryRect.minZ = 0.0;
		boundaryRect.maxZ = 0.0;

		process01(priData, secData, boundaryRect);

		return true;
	}

	/**
	@param priData 主データ
	@param secData 参照用データ
	@param boundaryRect 境界矩形
	*/
	private void process01(
			CheckInfo priData, CheckInfo secData, Rect3d boundaryRect){

		// A missing license only adds a warning here; processing still continues.
		if(!hasLicense){

			landReport.report(Reportable.WARNING,
					menuName + " - ライセンスが設定されていません");
		}

		process02(priData, secData, boundaryRect);
	}

	/**
	@param priData 主データ
	@param secData 参照用データ
	@param boundaryRect 境界矩形
	*/
	private void process02(
			CheckInfo priData, CheckInfo secData, Rect3d boundaryRect){

		//画像の入力フォルダー
		final String openTif = imageToPowerLineImage2Dialog.getOpenTif();
		// Each of the three folder checks returns before any file is read, so no image is touched
		// unless the input, output and shapefile paths all exist.
		if((openTif == null) || (openTif.length() == 0)){

			appMediator.showWarningDialog("画像の入力ファイルが指定されていません");
			return;
		}
		final File openFolder = new File(openTif);
		if(!openFolder.exists()){

			appMediator.showWarningDialog(
					"ファイル[" + openTif + "]がありません");
			return;
		}
		final String fileExtensionOpen =
				imageToPowerLineImage2Dialog.getFileExtensionOpen();
		final File[] imageFiles = ImageFileUtil.
				listupImageFiles(fileExtensionOpen, openFolder, landReport);
		// A null list is reported as there being no files with the chosen extension.
		if(imageFiles == null){

			landReport.report(Reportable.WARNING,
					openFolder.getAbsolutePath() + "に." +
					fileExtensionOpen + "がありません");
			return;
		}

		//画像の出力フォルダー
		final String saveImage = imageToPowerLineImage2Dialog.getSaveImage();
		if((saveImage == null) || (saveImage.length() == 0)){

			appMediator.showWarningDialog("画像の出力ファイルが指定されていません");
			return;
		}
		final File saveFolder = new File(saveImage);
		if(!saveFolder.exists()){

			appMediator.showWarningDialog(
					"ファイル[" + saveImage + "]がありません");
			return;
		}

		landReport.report(Reportable.REPORT,
				"画像の入力フォルダ " + openFolder.getAbsolutePath());
		landReport.report(Reportable.REPORT,
				"画像の出力フォルダ " + saveFolder.getAbsolutePath());

		//shapeファイル
		final String openShp = imageToPowerLineImage2Dialog.getOpenShp();
		if((openShp == null) || (openShp.length() == 0)){

			appMediator.showWarningDialog(
					"シェープファイル入力ファイルが指定されていません");
			return;
		}
		final File openShapeFolder = new File(openShp);
		if(!openShapeFolder.exists()){

			appMediator.showWarningDialog(
					"ファイル[" + openShp + "]がありません");
			return;
		}
		final File[] shapeFiles = SHPUtil.listupShpFiles(
				openShapeFolder, landReport);
		// No message is added here; listupShpFiles receives landReport itself.
		if(shapeFiles == null){

			return;
		}

		final SHPData[] shapeDatas = new SHPData[shapeFiles.length];

		// The progress counters first track shapefiles and are reset to the image count once
		// loading finishes.
		measureCountAll = shapeFiles.length;

		// Every shapefile must be readable, a polygon file and have a COLOR field; the first
		// failure aborts the whole run before any image is processed.
		for(int i = 0; i < shapeFiles.length; i++){

			measureCountCurrent = i;
			measureString0 = (i + 1) + " / " + shapeFiles.length +
					" " + shapeFiles[i].getName();

			shapeDatas[i] = SHPReadUtil.readShapeFile(
					shapeFiles[i], landReport, appMediator.getLandFrame());
			if(shapeDatas[i] == null){

				landReport.report(Reportable.WARNING,
						shapeFiles[i].getAbsolutePath() +
						" リードできません");
				return;
			}

			//ポリゴンではない
			if(!shapeDatas[i].isPolygon()){

				landReport.report(Reportable.WARNING,
						shapeFiles[i].getAbsolutePath() +
						" ポリゴンのシェープファイルではありません");
				return;
			}

			//フィールドがない
			if(!shapeDatas[i].hasFieldName(FIELD_NAME_COLOR)){

				landReport.report(Reportable.WARNING,
						shapeFiles[i].getAbsolutePath() +
						" フィールド「" + FIELD_NAME_COLOR + "」がありません");
				return;
			}
		}

		// Polygons from all shapefiles are combined into one checker that serves every image.
		final PolygonChecker polygonChecker =
				SHPDataUtil.createPolygonChecker(
						shapeDatas, landReport);
		if(polygonChecker == null){

			ErrorLog.println("ImageToPowerLineImage2Action::process02 null polygonChecker");
			return;
		}
		landReport.report(Reportable.REPORT,
				"シェープファイルのポリゴンの総数 = " +
				Fmt.insertComma(polygonChecker.size()));

		appMediator.showReportLastRow();

		measureCountAll = imageFiles.length;

		for(int i = 0; i < imageFiles.length; i++){

			measureCountCurrent = i;
			measureString0 = (i + 1) + " / " + imageFiles.length + " " +
					imageFiles[i].getName();

			// The output keeps the input file's name, placed in the save folder.
			final File saveImageFile =
					new File(saveFolder, imageFiles[i].getName());

			process03(imageFiles[i], polygonChecker, saveImageFile,
					priData, secData);
		}
	}

	/**
	@param imageFile 画像ファイル
	@param polygonChecker 多角形データ
	@param saveImageFile 着彩後の画像ファイル
	@param priData 主データ
	@param secData 参照用データ
	*/
	private void process03(File imageFile,
			PolygonChecker polygonChecker, File saveImageFile,
			CheckInfo priData, CheckInfo secData){

		// An image without world-file data is skipped here without a message, and the loop moves
		// to the next image.
		final TFWData tfwData =
				TFWDataUtil.createTfwDataFromTif(imageFile, landReport);
		if(tfwData == null){

			return;
		}

		BufferedImage bufferedImage =
				ImageUtil.readImageFile(imageFile, landReport);

		//画像がない
		if(bufferedImage == null){

			landReport.report(Reportable.WARNING,
					imageFile.getAbsolutePath() + "がリードできません");

			return;
		}

		final int imageWidth = bufferedImage.getWidth();
		final int imageHeight = bufferedImage.getHeight();

		Chk.wrt("ImageToPowerLineImage2Action::process03 " +
				imageFile.getName() +
				" width=" + imageWidth + " height=" + imageHeight);

		final Rect2d wd = tfwData.getWorldRectangle(imageWidth, imageHeight);
		// Example: a world width of 100 over 200 pixels gives pitchX = 0.5 world units per pixel.
		final double pitchX = (wd.maxX - wd.minX) / imageWidth;
		final double pitchY = (wd.maxY - wd.minY) / imageHeight;
		Chk.wrt("ImageToPowerLineImage2Action::process03 pitchX = " + pitchX);
		Chk.wrt("ImageToPowerLineImage2Action::process03 pitchY = " + pitchY);

		//画素 -> 矩形
		Rect2d pixcelRect;
		//矩形を含む多角形
		PolygonOutside[] rectPolygon;
		//着彩
		final double minAreaRate = imageToPowerLineImage2Dialog.getPercentOverlap();
		Color couloring;

		//着彩されたピクセル数
		int coloringPixelCount = 0;

		for(int y = 0; y < imageHeight; y++){

			for(int x = 0; x < imageWidth; x++){

				// Here y counts rows upward from wd.minY. With minX = 1000, pitchX = 0.5 and x =
				// 3, the pixel spans 1001.5 to 1002.0 in X.
				pixcelRect = new Rect2d(
					wd.minX + pitchX * (x + 0),
					wd.minY + pitchY * (y + 0),
					wd.minX + pitchX * (x + 1),
					wd.minY + pitchY * (y + 1));

				rectPolygon =
						polygonChecker.getPolygonByRectangle(pixcelRect);
				// A null result means no polygon is near this pixel, so its color is left as read.
				if(rectPolygon != null){

					couloring =
						process04(minAreaRate, pixcelRect, rectPolygon);
					if(couloring != null){

						//画像の行は上から下、ワールド座標は下から上
						bufferedImage.setRGB(
								x, imageHeight - y - 1, couloring.getRGB());

						coloringPixelCount++;
					}
				}
			}
		}

		// The world file, the report entry and the secData entry are written only when the image
		// is saved successfully.
		if(ImageUtil.saveImageFile(
				bufferedImage, saveImageFile, landReport)){

			final String comment =
				"サイズ " + imageWidth + "×" + imageHeight +
				" 色を変更したピクセル数 = " + Fmt.insertComma(coloringPixelCount);
			landReport.reportSave(saveImageFile, comment);
			TFWDataUtil.writeWorldFile(
				saveImageFile, wd, imageWidth, imageHeight, landReport);

			Polyline3d polyline3d = wd.createPolyline3d();
			Point3d point3d = wd.createPoint3d();
			// consecutiveConfirm numbers each saved image's entry; the entry uses the image's
			// world rectangle as its outline and point.
			consecutiveConfirm++;
			secData.addInfo( consecutiveConfirm,
				saveImageFile.getName() + " " + comment,
				polyline3d, point3d, polyline3d);
		}
		appMediator.showReportLastRow();
	}

	/**
	@param minAreaRate 1ピクセルを着彩するために必要な%
		10なら10%
	@param pixcelRect 矩形
	@param rectPolygon 矩形を含む多角形
	@return 着彩色
	*/
	private Color process04(
			final double minAreaRate, final Rect2d pixcelRect,
			final PolygonOutside[] rectPolygon){

		//矩形の面積
		final double areaPixcel = pixcelRect.getArea();

		Polyline2d rectPline = pixcelRect.createPolyline2d();
		Polyline2d anotherPolyline;
		Polyline3d[] intersections;

		//交わる多角形
		int index = -1;

		//交わった面積(2d)
		double sumArea = 0;
		double maxArea = Double.NEGATIVE_INFINITY;
		double interArea;

		// Each candidate polygon is intersected with the pixel square. A polygon with no
		// intersection is skipped; every other polygon adds its area to the sum and competes for
		// the largest area.
		for(int i = 0; i < rectPolygon.length; i++){

			anotherPolyline = rectPolygon[i].createPolyline2d();
			intersections = Area2Util.getIntersection(
				rectPline.size(), rectPline.getX(), rectPline.getY(),
				anotherPolyline.size(), anotherPolyline.getX(),
				anotherPolyline.getY());
			if(intersections == null){

				continue;
			}
			interArea = Polyline3dUtil.getArea2D(intersections);

			// The strict comparison keeps the earlier polygon on ties. Because maxArea starts at
			// negative infinity, the first non-null intersection is always chosen, even one with
			// zero area.
			if(interArea > maxArea){

				maxArea = interArea;
				index = i;
			}
			sumArea += interArea;
		}

		// An index of -1 means no candidate intersected the pixel, so the pixel is left as read.
		if(index == -1){

			return null;
		}

		// The rate sums overlaps from all polygons, even those of different colors. Example: a
		// pixel area of 0.25 with a summed overlap of 0.05 gives 20, which is colored when
		// minAreaRate is 10 but not when it is 30.
		final double areaRate = sumArea / areaPixcel * 100.0;

		//面積が足りない
		if(areaRate < minAreaRate){

			return null;
		}

		//着彩
		final Color couloring = FileColor.decideColor(
				((SHPRecord)rectPolygon[index].getTemporary()).
				getAttributeString(FIELD_NAME_COLOR));

		if(couloring == null){

			return null;
		}

		return couloring;
	}

}
