/*
 * Turns each span listed in a CSV into a straightened strip image. The strip is taken from
 * georeferenced source images, and the count of non-white pixels is recorded for each span.
 * processDialog or processDialogForBatch must run first, because they create the dialog that every
 * later step reads its paths and extensions from. process00 then runs one fixed chain. The input
 * paths are checked, process10 reads each image's ground extent from its world file, and process21
 * builds, counts and saves one image per CSV row. Last, an optional summary CSV and an optional
 * SHP of the span lines and strip outlines are written. The hasLicense flag is set here and passed
 * on to the SHP writer.
 */
package ixdefen.main.image;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.image.ImageFileUtil;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tfw.TFWData;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.Area2Util;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * 平面写真作成
 */
public class ImageToPowerLineImageAction extends WelraTroAction {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	//------------------------------------------------------------------------
	//  定数
	//------------------------------------------------------------------------
	
	/** メニュー名 */
	private static final String MENU_NAME = "平面写真作成";

	/** 背景色（白） */
	private static final int RBG_BACKGROUND = 0xFFFFFFFF;

	//------------------------------------------------------------------------
	//  メンバー変数
	//------------------------------------------------------------------------

	/** ダイアログ */
	private ImageToPowerLineImageDialog imageToPowerLineImageDialog = null;
	
	//------------------------------------------------------------------------
	//  初期化処理
	//------------------------------------------------------------------------

	/**
	 * コンストラクタ
	 */
	public ImageToPowerLineImageAction(boolean enabled, AppMediator appMediator) {
		super(MENU_NAME, enabled, appMediator);
	}

	//------------------------------------------------------------------------
	//  ダイアログ処理
	//------------------------------------------------------------------------

	private void processCheckLicense() {

		// オプションの確認
		if(OptOpt.optionAerotech()) hasLicense = true; 

		// ライセンスの確認
		if(AppOpt.isLicenseOK()) hasLicense = true;
	}
	
	/**
	 * ダイアログ処理
	 */
	@Override
	public boolean processDialog() {

		// Either the option check or the license check can set hasLicense to true. Nothing in this
		// class sets it back to false, so once granted it stays granted for this action object.
		processCheckLicense();

		// ライセンスが無い場合は確認
		if(!hasLicense) {
			// Without a license the user may still go on after confirming. The missing license
			// then only causes a warning in process01 and the noLicense flag for the SHP writer.
			if(!appMediator.showConfirmDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部の画像が保存されません")) return false;
		}
		
		// クラス名
		String strClassName = Util.getClassName();

		// ダイアログ表示
		LandFrame frame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only once. Later calls just re-run initialize on
		// the same instance.
		if(imageToPowerLineImageDialog == null) {
			imageToPowerLineImageDialog = new ImageToPowerLineImageDialog(MENU_NAME, strClassName, null, appMediator);
			imageToPowerLineImageDialog.initialize();
			imageToPowerLineImageDialog.pack();
			imageToPowerLineImageDialog.setLocationToCenter(frame);
		}
		else {
			imageToPowerLineImageDialog.initialize();
		}
		imageToPowerLineImageDialog.setVisible(true);

		// A cancelled dialog returns before any path is checked.
		if(!imageToPowerLineImageDialog.isOK()) return false;
		
		// The input image folder must be non-empty and exist. The CSV path is not checked here;
		// processOpenCsv checks it during execution instead.
		String stringGetOpenImage = imageToPowerLineImageDialog.getOpenImage();
		if(stringGetOpenImage == null || stringGetOpenImage.length() == 0 ) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return false;
		}
		File dirOpenImage = new File(stringGetOpenImage);
		if(!dirOpenImage.exists()) {
			appMediator.showWarningDialog("入力フォルダ["+dirOpenImage+"]がありません");
			return false;
		}

		// The output folder gets the same two checks, each with its own warning and a false
		// return.
		String stringGetSaveImage = imageToPowerLineImageDialog.getSaveImage();
		if(stringGetSaveImage == null || stringGetSaveImage.length() == 0 ) {
			appMediator.showWarningDialog("出力ファイルが指定されていません");
			return false;
		}
		File dirSaveImage = new File(stringGetSaveImage);
		if(!dirSaveImage.exists()) {
			appMediator.showWarningDialog("出力フォルダ["+dirSaveImage+"]がありません");
			return false;
		}

		// Returning true tells the caller that both folders exist on disk at the time of the
		// check.
		return true;
	}

	/**
	 * ダイアログ処理（一括）
	 */
	public void processDialogForBatch(File dir, Reportable reportable) {

		// The batch path runs the same license check but shows no confirmation and never makes the
		// dialog visible, so the dialog's stored settings are used as they are.
		processCheckLicense();

		// クラス名
		String strClassName = Util.getClassName();

		// ダイアログ表示
		LandFrame frame = appMediator.getLandFrame();
		if(imageToPowerLineImageDialog == null) {
			// The folder is passed only when the dialog is first created.
			imageToPowerLineImageDialog = new ImageToPowerLineImageDialog(MENU_NAME, strClassName, dir, appMediator);
			imageToPowerLineImageDialog.initialize();
			imageToPowerLineImageDialog.pack();
			imageToPowerLineImageDialog.setLocationToCenter(frame);
		}
		else {
			// 一括の場合はiniの更新も必要
			imageToPowerLineImageDialog.updateIni(true, dir);
			imageToPowerLineImageDialog.initialize();
		}
	}

	//------------------------------------------------------------------------
	//  共通処理
	//------------------------------------------------------------------------

	/**
	 * 実行
	 */
	@Override
	public boolean process00(CheckInfo imageInfo, CheckInfo saveInfo, Rect3d rectMesh) {

		// Z範囲は0にする
		rectMesh.minZ = 0.0;
		// Z is zeroed before process10 expands this caller-owned rectangle with the 2D image
		// extents. This method returns true even when a later step stops with a warning.
		rectMesh.maxZ = 0.0;

		process01(imageInfo, saveInfo, rectMesh);

		return true;
	}

	/**
	 * 実行
	 */
	private void process01(CheckInfo imageInfo, CheckInfo saveInfo, Rect3d rectExpand) {

		// A missing license does not stop processing; it is only logged.
		if(!hasLicense) {
			landReport.report(Reportable.WARNING, menuName+" - ライセンスが設定されていません");
		}
		
		// The CSV is read before the folders, so a missing or empty CSV aborts the run first.
		DataSetCsv[] aryDataSetCsv = processOpenCsv();
		if(aryDataSetCsv == null) return;

		// The paths are read again from the dialog because the batch path never went through
		// processDialog's checks.
		String stringOpenImage = imageToPowerLineImageDialog.getOpenImage();
		if(stringOpenImage == null || stringOpenImage.length() == 0) {
			landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
			return;
		}

		File dirOpenImage = new File(stringOpenImage);
		if(!dirOpenImage.exists()) {
			landReport.report(Reportable.WARNING, stringOpenImage+" ファイルがありません");
			return;
		}

		// dirSaveImage stays null when the setting is empty. That case is reported just below,
		// while a path that does not exist is reported inside the check.
		File dirSaveImage = null;

		String stringGetSaveImage = imageToPowerLineImageDialog.getSaveImage();
		if(stringGetSaveImage != null && stringGetSaveImage.length() > 0) {
			dirSaveImage = new File(stringGetSaveImage);
			if(!dirSaveImage.exists()) {
				landReport.report(Reportable.WARNING, dirSaveImage+" フォルダがありません");
				return;
			}
		}
		if(dirSaveImage == null) {
			landReport.report(Reportable.WARNING, "出力フォルダが指定されていません");
			return;
		}

		// Both folders are logged as absolute paths before any image is touched.
		landReport.report(Reportable.REPORT, "画像の入力フォルダ "+dirOpenImage.getAbsolutePath());
		landReport.report(Reportable.REPORT, "画像の出力フォルダ "+dirSaveImage.getAbsolutePath());

		// 処理
		process02(aryDataSetCsv, dirOpenImage, dirSaveImage, imageInfo, saveInfo, rectExpand);

		// ログ表示
		appMediator.showReportLastRow();
	}

	/**
	 * 実行
	 */
	private void process02(
			DataSetCsv[] aryDataSetCsv,
			File dirOpenImage,
			File dirSaveImage,
			CheckInfo imageInfo,
			CheckInfo saveInfo,
			Rect3d rectExpand) {
		
		// 読込画像の拡張子
		String stringFileExtensionOpen = imageToPowerLineImageDialog.getFileExtensionOpen();

		// Only a null list is treated as "no images". An empty array goes on through process10 and
		// yields all-white outputs.
		File[] aryImageFile = ImageFileUtil.listupImageFiles(stringFileExtensionOpen, dirOpenImage, landReport);
		if(aryImageFile == null) {
			landReport.report(Reportable.WARNING, dirOpenImage.getAbsolutePath()+ "に."+stringFileExtensionOpen+"がありません");
			return;
		}

		// If any single image lacks an extent, the whole run stops before any output is written.
		DataSetImage[] aryDataSetImage = process10(aryImageFile, imageInfo, rectExpand);
		if(aryDataSetImage == null) return;

		// 処理
		process20(aryDataSetCsv, aryDataSetImage, dirSaveImage, saveInfo);

		// 出力
		processSaveCsv(aryDataSetCsv);

		// SHP出力
		processSaveShp(aryDataSetCsv);
	}

	/**
	 * 画像の範囲取得
	 */
	private DataSetImage[] process10(File[] aryImageFile, CheckInfo imageInfo, Rect3d rectExpand) {

		// Only extents are gathered here. The pixels are loaded later, one image at a time, in
		// process21.
		DataSetImage[] aryDataSetImage = new DataSetImage[aryImageFile.length];
		for(int i = 0; i < aryImageFile.length; i++) {

			// ワールドファイルから範囲を取得
			Rect2d rect2dImage = null;
			// The world file name is derived from the image path. A world file that is missing or
			// unreadable leaves rect2dImage null.
			String stringWorldFileName = TFWDataUtil.getWorldFileName(aryImageFile[i].getAbsolutePath());
			if(stringWorldFileName != null && new File(stringWorldFileName).exists()) {
				TFWData tfwData = new TFWData();
				if(tfwData.readWorldFile(stringWorldFileName, landReport)) {
					rect2dImage = tfwData.getWorldRectangle(aryImageFile[i]);
				}
			}
			if(rect2dImage == null) {
				landReport.report(Reportable.WARNING, aryImageFile[i].getAbsolutePath()+"の範囲が取得できません");
				return null;
			}

			// Width and height are in ground units, shown as metres in the log with 3 decimals.
			double dWidth = rect2dImage.maxX - rect2dImage.minX;
			double dHeight = rect2dImage.maxY - rect2dImage.minY;

			Polyline3d polyline3d = rect2dImage.createPolyline3d();
			Point3d point3d = rect2dImage.createPoint3d();
			// Entries are numbered from 1. The outline is passed both as the shape and as the
			// bounding rectangle.
			imageInfo.addInfo(
				i + 1,
				aryImageFile[i].getName()+" 幅="+Fmt.fmt(dWidth, 3)+"m 高さ="+Fmt.fmt(dHeight, 3)+"m",
				polyline3d,
				point3d,
				polyline3d);
			landReport.reportOpen(aryImageFile[i], " 幅="+Fmt.fmt(dWidth, 3)+"m 高さ="+Fmt.fmt(dHeight, 3)+"m");

			// Array order follows the listing order of the image files.
			aryDataSetImage[i] = new DataSetImage(aryImageFile[i], rect2dImage);

			// The caller's rectangle grows by every image extent.
			rectExpand.expand(rect2dImage);
		}
		return aryDataSetImage;
	}

	//------------------------------------------------------------------------
	//  画像関係処理
	//------------------------------------------------------------------------

	private class DataSetImage implements Comparable {

		/**
		 * The source file; the pixels are read from it only on demand.
		 */
		File fileOpenImage;

		/**
		 * The ground extent taken from the world file; getRgb maps coordinates into pixels through
		 * it.
		 */
		Rect2d rect2dImage;

		/**
		 * Null while the image is not loaded. readImage and freeImage must alternate, and each
		 * warns when called out of turn.
		 */
		BufferedImage bufferedImage = null;

		/**
		 * コンストラクタ
		 */
		DataSetImage(File fileOpenImage, Rect2d rect2dImage) {
			this.fileOpenImage = fileOpenImage;
			this.rect2dImage = rect2dImage;
		}

		/**
		 * 画像読み込み
		 */
		void readImage() {
			// A second load is refused so that a loaded image is never read twice.
			if(bufferedImage != null) {
				Chk.wrt("ImageToPowerLineImageAction::DataSetImage::readImage already");
				return;
			}
			// On a failed read the field stays null, so process21 skips this image for the current
			// span.
			bufferedImage = ImageUtil.readImageFile(fileOpenImage, landReport);
			if(bufferedImage == null) {
				ErrorLog.println("ImageToPowerLineImageAction::DataSetImage::readImage fail read "+fileOpenImage.getAbsolutePath());
				return;
			}
			// メモリ表示
			appMediator.updateMemoryStatus();
		}

		/**
		 * 画像解放
		 */
		void freeImage() {
			// Freeing an image that is not loaded only logs and returns.
			if(bufferedImage == null) {
				Chk.wrt("ImageToPowerLineImageAction::DataSetImage::freeImage already null");
				return;
			}
			// Dropping the reference and then requesting a collection aims to release one large
			// image before the next is read.
			bufferedImage = null;
			System.gc();
			// メモリ表示
			appMediator.updateMemoryStatus();
		}

		/**
		 * 座標から色を取得する
		 */
		boolean getRgb(double x, double y, int[] aryRgb) {

			// A pixel can only be read while the image is loaded; otherwise false is returned.
			if(bufferedImage == null) {
				Chk.wrt("ImageToPowerLineImageAction::DataSetImage::getRgb null bufferedImage");
				return false;
			}

			// 画像の範囲
			double dL = rect2dImage.minX;
			double dR = rect2dImage.maxX;
			double dB = rect2dImage.minY;
			double dT = rect2dImage.maxY;

			// 範囲内の比率
			double dPX = (x - dL) / (dR - dL);
			double dPY = (y - dB) / (dT - dB);

			// Points outside the extent are rejected. A point exactly on the max edge gives 1.0,
			// which passes here but is caught by the bounds check below.
			if(dPX < 0.0 || 1.0 < dPX) return false;
			if(dPY < 0.0 || 1.0 < dPY) return false;

			// ピクセルサイズを取得
			int nW = bufferedImage.getWidth();
			int nH = bufferedImage.getHeight();

			int nX = (int)(nW * dPX);
			// Ground Y grows upward while image rows grow downward, hence 1 - dPY. With nH 400 and
			// dPY 0.25, nY = (int)(400 × 0.75) = 300.
			int nY = (int)(nH * (1.0 - dPY));

			// 範囲外
			if(nX < 0 || bufferedImage.getWidth() <= nX) return false;
			// This catches dPX 1.0 or dPY 0.0, which give an index equal to the width or height.
			if(nY < 0 || bufferedImage.getHeight() <= nY) return false;

			// 1画素を取得
			aryRgb[0] = bufferedImage.getRGB(nX, nY);

			return true;
		}

		/**
		 * ソート用の比較
		 */
		@Override
		public int compareTo(Object other) {
			// Images are ordered by bare file name only, so two files with the same name in
			// different folders compare as equal.
			DataSetImage dataSetImage = (DataSetImage)other;
			return fileOpenImage.getName().compareTo(dataSetImage.fileOpenImage.getName());
		}
	}

	//------------------------------------------------------------------------
	//  CSVデータ
	//------------------------------------------------------------------------

	private class DataSetCsv {

		// 1 径間名称
		String stringName;

		// 2 開始端座標
		double initX;
		/**
		 * Y of the start end. processOpenCsv reads it from column index 1, while X comes from
		 * index 2.
		 */
		double initY;

		// 3 終了端座標
		double termX;
		/**
		 * Y of the end point, read from column index 3, while X comes from index 4.
		 */
		double termY;

		// 4 長さの拡張
		double lengthExpand;

		// 5 矩形の幅
		double rectangleWidth;

		// 6 画像高さ
		int imageHeight;

		// 7 矩形
		Polyline2d polyline2dRect;

		// 8 画像幅
		int imageWidth;

		// 9 白以外の画素数
		int countColor = 0;

		// 10 白の画素数
		int countWhite = 0;
	}

	/**
	 * 画像作成
	 */
	private void process20(
		DataSetCsv[] aryDataSetCsv,
		DataSetImage[] aryDataSetImage,
		File dirSaveImage,
		CheckInfo saveInfo) {

		// ログフラグクリア
		consecutiveChecked = 0;

		//画像作成
		measureCountAll = aryDataSetCsv.length;
		// Spans are processed one after another, and the progress counters show the zero-based
		// index of the current span.
		for(int i = 0; i < aryDataSetCsv.length; i++) {

			// 進捗表示
			measureCountCurrent = i;
			int num = i+1;
			// The label reads like "3 / 10 name".
			measureString0 = (num) + " / " + aryDataSetCsv.length + " " + aryDataSetCsv[i].stringName;

			// Each span reads every overlapping image again from disk, because process21 frees
			// each image after use.
			process21(aryDataSetCsv[i], aryDataSetImage, dirSaveImage, saveInfo);
		}
	}

	/**
	 * Builds the output image for one span. It also fills polyline2dRect, imageWidth, countColor
	 * and countWhite on the row, which processSaveCsv and processSaveShp rely on later.
	 */
	private void process21(
			DataSetCsv dataSetCsv,
			DataSetImage[] aryDataSetImage,
			File dirSaveImage,
			CheckInfo saveInfo) {

		// 始点から終点への差分
		double lengthExpand = dataSetCsv.termX - dataSetCsv.initX;
		double dYY = dataSetCsv.termY - dataSetCsv.initY;
		// dydx holds the straight distance between the two ends. Start (0,0) and end (30,40) give
		// 50; with lengthExpand 5 the strip length becomes 50 + 2×5 = 60.
		double dydx = Math.sqrt(lengthExpand*lengthExpand + dYY*dYY);

		// 方向
		double dAngle = Math.atan2(dYY, dataSetCsv.termX - dataSetCsv.initX);

		// 径間方向に両端を伸ばした長さ
		lengthExpand = dydx + 2.0 * dataSetCsv.lengthExpand;
		// 幅
		double rectangleWidth = dataSetCsv.rectangleWidth;

		// This is the strip in a local frame: X runs along the span from 0 to the extended length,
		// and Y runs across it from 0 to the width.
		Rect2d rect2dExpand = new Rect2d();
		rect2dExpand.minX = 0;
		rect2dExpand.minY = 0;
		rect2dExpand.maxX = lengthExpand;
		rect2dExpand.maxY = dataSetCsv.rectangleWidth;

		// 拡張矩形
		Rect2d rect2dExpand2 = (Rect2d)rect2dExpand.clone();
		// The shift puts the span's start point at the origin, on the strip's centreline. With an
		// extension of 5 and a width of 10, the copy spans X −5..55 and Y −5..5.
		double dTx = -dataSetCsv.lengthExpand;
		double dTy = -dataSetCsv.rectangleWidth / 2.0;
		rect2dExpand2.translate(dTx, dTy);

		// ポリライン
		Polyline2d polyline2dExpand = rect2dExpand2.createPolyline2d();
		// After rotating by the span angle and moving to the start point, the outline is in ground
		// coordinates with the span line along its middle.
		polyline2dExpand.rotate(dAngle);
		polyline2dExpand.translate(dataSetCsv.initX, dataSetCsv.initY);

		// clone
		dataSetCsv.polyline2dRect = (Polyline2d)polyline2dExpand.clone();

		// マトリックス
		double[][] aryMx = Geom2d.getMatrix(
				rect2dExpand.minX, rect2dExpand.minY,
				rect2dExpand.maxX, rect2dExpand.minY,
				rect2dExpand.minX, rect2dExpand.maxY,
				polyline2dExpand.xpoints[0], polyline2dExpand.ypoints[0],
				polyline2dExpand.xpoints[1], polyline2dExpand.ypoints[1],
				polyline2dExpand.xpoints[3], polyline2dExpand.ypoints[3]);

		//画像サイズ
		double dWH = (rect2dExpand.maxY - rect2dExpand.minY)
				/ (rect2dExpand.maxX - rect2dExpand.minX);
		// Output pixels are square. The width is the height times length over strip width: a
		// length of 60, a strip width of 10 and a height of 200 give 1200 columns, so each pixel
		// is 0.05 units on both axes.
		int stringImageHeight = dataSetCsv.imageHeight;
		int stringImageWidth = (int)((double)stringImageHeight / dWH);

		// The width is stored so that processSaveCsv can compute the total pixel count.
		dataSetCsv.imageWidth = stringImageWidth;

		//画像作成
		BufferedImage imageOut = new BufferedImage(
				stringImageWidth, stringImageHeight, BufferedImage.TYPE_INT_RGB);

		//画像作成 背景を白で塗りつぶし
		for(int b = 0; b < stringImageHeight; b++) {
			for(int a = 0; a < stringImageWidth; a++) {
				// Pixels that no image covers stay white, but they are counted as neither white
				// nor colour.
				imageOut.setRGB(a, b, RBG_BACKGROUND);
			}
		}

		//画像作成 変換
		double[] aryPoint2dImg = new double[2];

		// A one-element array lets getRgb return the pixel value.
		int[] aryRgb = new int[1];

		// 画素毎の判定結果（0:未取得 1:白 2:白以外）
		int[] aryPixelState = new int[stringImageWidth * stringImageHeight];

		// Images whose outline does not intersect the strip outline are skipped without being
		// read. Where images overlap, the last one in array order wins each pixel, and
		// aryPixelState stops a pixel from being counted twice.
		for(int i = 0; i < aryDataSetImage.length; i++) {

			// 画像範囲の判定
			Polyline3d polyline3dMesh = aryDataSetImage[i].rect2dImage.createPolyline3d();

			// 矩形と交差しない画像は対象外
			if(Area2Util.getIntersection(
					polyline2dExpand.size(),
					polyline2dExpand.getX(),
					polyline2dExpand.getY(),
					polyline3dMesh.size(),
					polyline3dMesh.getX(),
					polyline3dMesh.getY()) == null) continue;


			// 読み込み
			aryDataSetImage[i].readImage();
			// A failed read leaves this null, and the image is then skipped without freeing.
			BufferedImage bufferedImageMesh = aryDataSetImage[i].bufferedImage;

			if(bufferedImageMesh != null) {

				//画像作成 変換
				for(int b = 0; b < stringImageHeight; b++) {
					for(int a = 0; a < stringImageWidth; a++) {

						// Sampling is done at pixel centres, and row 0 is the top of the strip.
						// With 1200×200 pixels, a length of 60 and a width of 10, pixel (0,0) maps
						// to the local point (0.025, 9.975).
						double x1 = (a + 0.5) * lengthExpand / (double)stringImageWidth;
						double y1 = (stringImageHeight - b - 0.5) * rectangleWidth / (double)stringImageHeight;

		        		// aryMx maps the local strip corners to the ground outline's vertices 0, 1
		        		// and 3, so this gives the ground position to sample.
		        		Geom2d.transform(aryMx, x1, y1, aryPoint2dImg);

		        		double dX = aryPoint2dImg[0];
		        		double dY = aryPoint2dImg[1];

		        		// 1画素を取得
		        		if(aryDataSetImage[i].getRgb(dX, dY, aryRgb)) {
		        			// The sampled colour is written only when the point falls inside this
		        			// image's extent.
		        			imageOut.setRGB(a, b, aryRgb[0]);
		        			// 上書きされる画素は前の判定を取り消す
		        			int nIdx = b * stringImageWidth + a;
		        			// If an earlier image already set this pixel, its count is taken back
		        			// first so that only the final colour is counted.
		        			if(aryPixelState[nIdx] == 1) dataSetCsv.countWhite--;
		        			else if(aryPixelState[nIdx] == 2) dataSetCsv.countColor--;
		        			// とりあえず色有と白の判定
		        			if(aryRgb[0] == RBG_BACKGROUND) {
		        				// Only exact opaque white counts as white; near-white pixels count
		        				// as colour.
		        				dataSetCsv.countWhite++;
		        				aryPixelState[nIdx] = 1;
		        			}
		        			else {
		        				dataSetCsv.countColor++;
		        				aryPixelState[nIdx] = 2;
		        			}
		        		}
					}
				}

				// Freeing right after use means at most one source image is held in memory by this
				// loop.
				aryDataSetImage[i].freeImage();
			}
		}

		// The final counts are written to the debug output.
		Chk.wrt("ImageToPowerLineImageAction::process21 dataSetCsv.countColor = "+dataSetCsv.countColor);
		Chk.wrt("ImageToPowerLineImageAction::process21 dataSetCsv.countWhite = "+dataSetCsv.countWhite);
		
		// 出力
		if(saveInfo != null) {
			
			// The outline is entered with Z 0, and its first vertex serves as the origin point.
			Polyline3d polyline3d = polyline2dExpand.createPolyline3d(0.0);
			Point3d point3d = polyline3d.getFirstPoint();

			// 確認
			consecutiveConfirm++;

			// The message names the span and its pixel size.
			String stringMessage = dataSetCsv.stringName+" サイズ "+stringImageWidth+"×"+stringImageHeight;

			// The confirmation number continues from the inherited counter across spans.
			saveInfo.addInfo(
				consecutiveConfirm,			// 確認
				stringMessage,				// 項目
				polyline3d,					// 図形
				point3d,					// 原点
				polyline3d);				// 矩形
		}

		// Output files are named after the span, so two rows with the same name write to the same
		// file and the later one replaces the earlier.
		String stringFileExtensionSave = imageToPowerLineImageDialog.getFileExtensionSave();
		File fileSaveImageNew = new File(dirSaveImage, dataSetCsv.stringName+"."+stringFileExtensionSave);

		// 画像出力
		ImageUtil.saveImageFile(imageOut, fileSaveImageNew, landReport);

		// Each saved file is logged with its pixel size.
		landReport.reportSave(fileSaveImageNew, "サイズ "+stringImageWidth+"×"+stringImageHeight);
		
		// ログ表示
		appMediator.showReportLastRow();
	}

	//------------------------------------------------------------------------
	//  CSV読込関係処理
	//------------------------------------------------------------------------

	final DataSetCsv[] processOpenCsv() {

		// 出力CSV
		String stringFileNameCsv = imageToPowerLineImageDialog.getOpenCsv();
		// A missing CSV path returns null, which stops process01.
		if(stringFileNameCsv == null || stringFileNameCsv.length() == 0) {
			landReport.report(Reportable.WARNING, "出力指定のCSVファイルが指定されていません");
			return null;
		}

		// ファイル
		File fileCsvSizeOpen = new File(stringFileNameCsv);
		// A path that does not exist also returns null.
		if(!fileCsvSizeOpen.exists()) {
			landReport.report(Reportable.WARNING, "出力指定のCSVファイル「"+stringFileNameCsv+"」がありません");
			return null;
		}

		// CSV読込
		CSVData csvData = CSVData.readCsvFile(fileCsvSizeOpen, landReport);
		// A failed read is taken as already reported and simply ends the run.
		if(csvData == null) return null;

		// The list is sized to the row count, since at most one entry is added per row.
		int rows = csvData.getRowCount();
		ArrayList arrayListDataSet = new ArrayList(rows);
		for(int i = 0; i < rows; i++) {
			String[] aryStrCsvOpen = csvData.getString(i);
			// Rows with fewer than 8 columns are skipped without a message.
			if(aryStrCsvOpen == null || aryStrCsvOpen.length < 8) continue;

			DataSetCsv dataSetCsv = new DataSetCsv();

			// 1 径間名称
			dataSetCsv.stringName = aryStrCsvOpen[0];

			// 2 開始端座標
			dataSetCsv.initX = StringUtil.parseDouble(aryStrCsvOpen[2]);
			// Each end is stored in the CSV with Y before X, so X comes from the later column.
			dataSetCsv.initY = StringUtil.parseDouble(aryStrCsvOpen[1]);

			// 3 終了端座標
			dataSetCsv.termX = StringUtil.parseDouble(aryStrCsvOpen[4]);
			// The end point uses the same order: Y in index 3, X in index 4.
			dataSetCsv.termY = StringUtil.parseDouble(aryStrCsvOpen[3]);

			// 4 長さの拡張
			dataSetCsv.lengthExpand = StringUtil.parseDouble(aryStrCsvOpen[5]);

			// 5 矩形の幅
			dataSetCsv.rectangleWidth = StringUtil.parseDouble(aryStrCsvOpen[6]);

			// 6 画像高さ
			dataSetCsv.imageHeight = StringUtil.parseInt(aryStrCsvOpen[7]);

			// Only the first 8 columns are used; any extra columns are ignored.
			arrayListDataSet.add(dataSetCsv);
		}
		// If every row was skipped, the run stops here.
		if(arrayListDataSet.isEmpty()) {
			landReport.report(Reportable.WARNING, "出力指定のCSVファイル「"+stringFileNameCsv+"」に有効なデータがありません");
			return null;
		}

		// The list is untyped, so its contents are copied into a typed array.
		Object[] aryObjDataSetForest = arrayListDataSet.toArray();
		DataSetCsv[] aryDataSetCsv = new DataSetCsv[aryObjDataSetForest.length];
		System.arraycopy(aryObjDataSetForest, 0, aryDataSetCsv, 0, aryObjDataSetForest.length);

		return aryDataSetCsv;
	}

	//------------------------------------------------------------------------
	//  CSV出力処理
	//------------------------------------------------------------------------

	private void processSaveCsv(
			DataSetCsv[] aryDataSetCsv) {

		// 抽出CSV
		String stringFileNameCsv = imageToPowerLineImageDialog.getSaveCsv();
		// The summary CSV is optional; an empty setting writes nothing.
		if(stringFileNameCsv == null || stringFileNameCsv.length() == 0) {
			return;
		}
		// The .csv extension is added when the name lacks it.
		if(!StringUtil.isSameExtension(stringFileNameCsv, "csv")) stringFileNameCsv += ".csv";

		// ファイル
		File fileCsvSizeOpen = new File(stringFileNameCsv);

		// プリンター
		try {
			// ファイルへ出力
			FileOutputStream fileOutputStreamSaveCsv =
					new FileOutputStream(fileCsvSizeOpen);
			// The buffered stream is flushed and closed by the PrintStream close below.
			BufferedOutputStream bufferedOutputStreamSaveCsv =
					new BufferedOutputStream(fileOutputStreamSaveCsv);

			// One header line is followed by one line per span, in CSV order.
			PrintStream printStreamSaveCsv =
					new PrintStream(bufferedOutputStreamSaveCsv);

			// タイトル行
			printStreamSaveCsv.println("径間名称,白以外の画素数,全画素数,白以外の画素数の％");

			// データ
			for(int i = 0; i < aryDataSetCsv.length; i++) {

				// 行毎
				StringBuilder stringBufferRow = new StringBuilder();

				// For example, 1200 × 200 gives 240000 pixels. With 60000 colour pixels the share
				// is 0.25, written as 25.0.
				long countPixel = aryDataSetCsv[i].imageWidth * aryDataSetCsv[i].imageHeight;
				// Pixels that no image covers are in the total but not in countColor, so they
				// lower the percentage.
				double countColorPer = (double)aryDataSetCsv[i].countColor / (double)countPixel; 
				
				stringBufferRow.append(aryDataSetCsv[i].stringName);// 1 径間名称
				stringBufferRow.append(",");
				stringBufferRow.append(aryDataSetCsv[i].countColor);// 白以外の画素数
				stringBufferRow.append(",");
				stringBufferRow.append(countPixel);					// 全画素数
				stringBufferRow.append(",");
				stringBufferRow.append(Fmt.fmt(countColorPer*100.0, 1));	// 白以外の画素数の％

				// 行データ
				String stringRow = stringBufferRow.toString();
				printStreamSaveCsv.println(
						stringRow);
			}
			// Closing the PrintStream also flushes and closes the two streams beneath it.
			printStreamSaveCsv.close();

			// CSV出力レポート
			landReport.reportSave(fileCsvSizeOpen, "データの行数="+aryDataSetCsv.length);
		}
		catch(FileNotFoundException e) {
			// A file that cannot be opened is reported as a warning and ends the CSV output.
			landReport.report(Reportable.WARNING, fileCsvSizeOpen.getAbsolutePath() + "を保存のため開くことができません");
		}
		catch(IOException e) {
			landReport.report(Reportable.WARNING, fileCsvSizeOpen.getAbsolutePath() + "保存でエラーが発生しました");
		}
	}

	//------------------------------------------------------------------------
	//  SHP出力処理
	//------------------------------------------------------------------------

	private void processSaveShp(DataSetCsv[] aryDataSetCsv) {

		// 抽出SHP
		String stringFileNameShp = imageToPowerLineImageDialog.getSaveShp();
		// An empty SHP setting skips the SHP output.
		if(stringFileNameShp == null || stringFileNameShp.length() == 0) {
			// 未指定なら出力しない
			return;
		}
		// The .shp extension is added when the name lacks it.
		if(!StringUtil.isSameExtension(stringFileNameShp, "shp")) stringFileNameShp += ".shp";

		// 出力ファイル
		File fileOutput = new File(stringFileNameShp);

		// フィールド配列
		String[] stringFldNames;
		char[] cFldType;
		int[] nFldLen;
		int[] nFldDec;

		int[] nPrecision = null;
		int[] nSID = null;

		// The table has a single character field of 254 characters holding the span name. Shape
		// type 3 is a polyline in the shapefile format.
		stringFldNames = new String[1];
		cFldType       = new char  [1];
		nFldLen        = new int   [1];
		nFldDec        = new int   [1];

		// The field index is kept in a variable because each record's attribute is set through it.
		int nSouceFld = 0;
		stringFldNames[nSouceFld] = "径間名称";
		cFldType[nSouceFld] = 'C';
		nFldLen[nSouceFld] = 254;
		nFldDec[nSouceFld] = 0;

		// SHPデータ（ポリライン）
		SHPData shpDataRead = new SHPData(
				3, fileOutput.getName(), fileOutput.getAbsolutePath(),
				stringFldNames, cFldType, nFldLen, nFldDec, nPrecision, nSID, landReport);

		// 編集の必要あり
		shpDataRead.setEditable();

		// レコード追加
		for(int i = 0; i < aryDataSetCsv.length; i++) {

			// 新規レコード
			SHPRecord shpRecord = shpDataRead.createNewRecord();

			// 属性 径間名称
			shpRecord.setAttributeString(nSouceFld, aryDataSetCsv[i].stringName);
			// 図形
			Polyline3d polyline3d = new Polyline3d(2);
			// The span line runs from the start point to the end point.
			polyline3d.add(aryDataSetCsv[i].initX, aryDataSetCsv[i].initY, 0.0);
			polyline3d.add(aryDataSetCsv[i].termX, aryDataSetCsv[i].termY, -999.0);
			// Each record holds two parts: the span line and the strip outline.
			SHPPolyline shpPolyline = new SHPPolyline(polyline3d, true, false, shpRecord);
			shpRecord.addElement(shpPolyline);

			// The outline is the ground-coordinate copy that process21 stored for this span.
			Polyline3d polyline3d2 = aryDataSetCsv[i].polyline2dRect.createPolyline3d(-999.0);
			SHPPolyline shpPolyline2 = new SHPPolyline(polyline3d2, true, false, shpRecord);
			shpRecord.addElement(shpPolyline2);
			
			// データへ追加
			shpDataRead.addRecord(shpRecord);
		}

		// ライセンスなし
		boolean noLicense = !hasLicense;
		
		// SHP出力
		SHPWriteUtil.writeShpPoly(
				shpDataRead.getFullName(), shpDataRead, 0, -1, false, landReport, noLicense);
	}
	
}
