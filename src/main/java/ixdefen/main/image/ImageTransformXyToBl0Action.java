/*
 * Converts a folder of georeferenced images in a plane rectangular coordinate system into image
 * tiles that each cover one 30-arc-second latitude/longitude cell. processDialog or
 * processDialogForBatch must run first, because they create the dialog that every later step reads
 * its settings from. process00 then validates those settings. processFiles reads each input's
 * world file, joins the extents, converts them to degrees and walks the 30-second grid, and
 * processTile renders each cell. Each cell is filled either one-to-one (the nearest source pixel
 * per output pixel, with later files overwriting earlier ones) or many-to-one (an area-weighted
 * average kept in DataSetPixel). Shared state includes the dialog field, the inherited progress
 * and cancel fields measure*, and the consecutiveConfirm counter, which numbers the relation
 * records.
 */
package ixdefen.main.image;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import ixdefen.file.image.ImageFileUtil;
import ixdefen.file.image.ImageTrial;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.tfw.TFWData;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.BL2XYUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.Degree;
import ixdefen.util.ErrorLog;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
* 平面直角座標系の画像ファイル群を、緯度経度30秒単位のタイル画像へ変換して保存する
 */
public class ImageTransformXyToBl0Action extends WelraTroAction {
	/** クラスのバージョン番号 */
	private static final long serialVersionUID = 1L;
	/** メニューの名前 */
	private static final String MENU_NAME = "画像ファイルを平面直角座標系から緯度経度へ";
	/** 30秒。 */
	private static final double UNIT_30_SECOND_30 = 30.0;
	/** 画像の背景色原色 */
	private static final int COLOR_BACKGROUND_BLACK = 0;
	/** ダイアログ。
	 * <pre>
	 *   一つのメニューにつき一つ使用する。
	 *   processDialog または processDialogForBatch から生成する。
	 * </pre> */
	private ImageTransformXyToBl0Dialog imageTransformXyToBl0Dialog;
	
	/** コンストラクタ
	 * @param hasLicense ライセンスの有無
	 * @param appMediator アプリケーションの全体を制御するオブジェクト
	 */
	public ImageTransformXyToBl0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}
	
	/**
	 * Either option check can set hasLicense to true, and nothing here sets it back to false. Both
	 * dialog entry points call this first, so the flag is current before any tile is written.
	 */
	private void processCheckLicense(){
		if (OptOpt.option_hokkai_jp_20181222()) {
			hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/** ダイアログ表示
		@return bOk ’ＯＫ’が押されたか('押された'ならtrue)
	 */
	@Override
	public boolean processDialog() { // ImageTransformXyToBl0Action
		processCheckLicense();
		String title = MENU_NAME; //処理内容名をタイトルに使う
		String categoryName = Util.getClassName(); //カテゴリ名に使うクラス名を取得
		LandFrame landFrame = appMediator.getLandFrame(); //ＧＵＩメインフレームを取得
		// The dialog is built once per action and then reused. Packing and centering on the main
		// frame happen only on the first call, and later calls just re-initialize the existing
		// dialog.
		if (imageTransformXyToBl0Dialog == null) { //最初だけ
			imageTransformXyToBl0Dialog = //ダイアログを生成
				new ImageTransformXyToBl0Dialog(title, categoryName, null, appMediator);
			imageTransformXyToBl0Dialog.initialize(); //初期化
			imageTransformXyToBl0Dialog.pack();
			imageTransformXyToBl0Dialog.setLocationToCenter(landFrame); //中央からの位置
		} else { //２回目以降
			imageTransformXyToBl0Dialog.initialize(); //初期化
		}

		//ダイアログを表示して、その戻り値で分岐
		imageTransformXyToBl0Dialog.setVisible(true); //ダイアログ表示
		// A cancel returns false before any input is checked, so a cancelled dialog never reports
		// a warning.
		if (!imageTransformXyToBl0Dialog.isOK()) { //キャンセルなら
			return false; //処理を終える
		}
		String openImage = imageTransformXyToBl0Dialog.getOpenImage(); //入力
		if ((openImage == null) || (openImage.length()==0)){
			landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
			return false;
		}
		// Only existence is tested here, so a path that names a plain file rather than a folder
		// also passes this check.
		File inputDir = new File(openImage);
		if (!inputDir.exists()) {
			landReport.report(Reportable.WARNING, inputDir + " 入力フォルダがありません");
			return false;
		}
		String saveImage = imageTransformXyToBl0Dialog.getSaveImage(); //出力
		if ((saveImage == null) || (saveImage.length()==0)){
			landReport.report(Reportable.WARNING, "出力ファイルが指定されていません");
			return false;
		}
		File outputDir = new File(saveImage);
		if (!outputDir.exists()) {
			landReport.report(Reportable.WARNING, outputDir + " 出力フォルダがありません");
			return false;
		}
		// Reaching this point means OK was pressed and both the input path and the output path
		// exist.
		return true; //処理を続ける
	}
	
	/**
	 *  バッチでの引数のチェック
	 * @param iniFile 設定ファイル
	 * @param reportable 報告先
	 */
	public void processDialogForBatch(File iniFile, Reportable reportable) {
		// The batch path never shows the dialog. The dialog is built with iniFile so that its
		// values come from that file.
		processCheckLicense();
		String title = MENU_NAME; //処理内容名をタイトルに使う
		String categoryName = Util.getClassName(); //カテゴリ名に使うクラス名を取得
		LandFrame landFrame = appMediator.getLandFrame(); //ＧＵＩメインフレームを取得
		if (imageTransformXyToBl0Dialog == null) { //最初だけ
			imageTransformXyToBl0Dialog = //ダイアログを生成
				new ImageTransformXyToBl0Dialog(title, categoryName, iniFile, appMediator);
			imageTransformXyToBl0Dialog.initialize(); //初期化
			imageTransformXyToBl0Dialog.pack();
			imageTransformXyToBl0Dialog.setLocationToCenter(landFrame); //中央からの位置
		} else { //２回目以降
			// The settings file is re-read before initialize, so a reused dialog takes the new
			// batch settings rather than the previous run's values.
			imageTransformXyToBl0Dialog.updateIni(true, iniFile); // 設定ファイルを読み直す
			imageTransformXyToBl0Dialog.initialize(); //初期化
		}
	}
	
	/** Action処理。
	@param currentInfoPoint 測点
	@param currentInfoRelation リレーション
	@param stackBefore 編集状態
	@return 常にtrue */
	@Override
	public boolean process00(CheckInfo currentInfoPoint, CheckInfo currentInfoRelation, GeoStateEdit stackBefore) {
		// This returns true whatever happens inside; every failure is reported only through
		// landReport warnings.
		checkLicenseAndRun(currentInfoPoint, currentInfoRelation);
		return true;
	}
	
	/** ライセンスチェックをしてから実行
	 * @param currentInfoPoint
	 * @param currentInfoRelation
	 */
	private void checkLicenseAndRun(CheckInfo currentInfoPoint, CheckInfo currentInfoRelation) {
		// A missing license only produces a warning. hasLicense is later passed to
		// ImageTrial.drawStringTrial for every tile that is saved.
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - " + "ライセンスが設定されていません");
		}
		runWithInputs(currentInfoPoint, currentInfoRelation); // ライセンスがなくても処理は続ける
	}
	
	/** 処理本体。
	 * @param currentInfoPoint
	 * @param currentInfoRelation
	 */
	private void runWithInputs(CheckInfo currentInfoPoint, CheckInfo currentInfoRelation) {
		//*** ダイアログからの入力を取得 ***
			//*** 入力 ***
		String openImage = imageTransformXyToBl0Dialog.getOpenImage(); //入力
		// The dialog values are checked again here because the batch entry point fills the dialog
		// without running processDialog's checks.
		if ((openImage == null) || (openImage.length()==0)){
			landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
			return;
		}
		File fileInputDir = new File(openImage);
		if (!fileInputDir.exists()) {
			landReport.report(Reportable.WARNING, openImage + " ファイルがありません");
			return;
		}
			//*** 出力 ***
		File fileOutputImageDir = null;
		String saveImage = imageTransformXyToBl0Dialog.getSaveImage(); //出力
		// An empty image output path leaves fileOutputImageDir null, and the next check stops the
		// run, so this folder is required.
		if ((saveImage != null) && (saveImage.length() > 0)) {
			fileOutputImageDir = new File(saveImage);
			if (!fileOutputImageDir.exists()) {
				landReport.report(Reportable.WARNING, fileOutputImageDir + " フォルダがありません");
				return;
			}
		}
		if (fileOutputImageDir == null) {
			landReport.report(Reportable.WARNING, "出力フォルダが指定されていません");
			return;
		}
		File fileOutputKmlDir = null;
		String saveKml = imageTransformXyToBl0Dialog.getSaveKml(); //出力
		// The KML folder is required in the same way: an empty value stops the run with the same
		// message used for the image folder.
		if ((saveKml != null) && (saveKml.length() > 0)) {
			fileOutputKmlDir = new File(saveKml);
			if (!fileOutputKmlDir.exists()) {
				landReport.report(Reportable.WARNING, fileOutputKmlDir + " フォルダがありません");
				return;
			}
		}
		if (fileOutputKmlDir == null) {
			landReport.report(Reportable.WARNING, "出力フォルダが指定されていません");
			return;
		}

		//*** 入力と出力の表示 ***
		landReport.report(Reportable.REPORT, "入力フォルダ " + fileInputDir.getAbsolutePath());
		landReport.report(Reportable.REPORT, "画像ファイルの拡張子 = " + imageTransformXyToBl0Dialog.getFileExtension());
		landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + imageTransformXyToBl0Dialog.getCoordSystemNumber());
		// processTile uses one-to-one when processOneToOne is true and many-to-one otherwise, so
		// processManyToOne only appears in the report here.
		boolean processOneToOne = imageTransformXyToBl0Dialog.isProcessOneToOne(); //１対１、入力のRGB値をそのままセット
		boolean processManyToOne = imageTransformXyToBl0Dialog.isProcessManyToOne(); //多対１、入力のRGB値を重複の比率で合成
		landReport.report(Reportable.REPORT, "１対１、入力のRGB値をそのままセット = " + processOneToOne);
		landReport.report(Reportable.REPORT, "多対１、入力のRGB値を重複の比率で合成 = " + processManyToOne);
		int saveImageSizeX = imageTransformXyToBl0Dialog.getSaveImageSizeX(); // 保存画像の幅も指定できる
		int saveImageSizeY = imageTransformXyToBl0Dialog.getSaveImageSizeY(); // 保存画像の高さも指定できる
		landReport.report(Reportable.REPORT, "保存する画像のサイズ 東西 = " + saveImageSizeX); // 保存画像の幅も指定できる
		landReport.report(Reportable.REPORT, "保存する画像のサイズ 南北 = " + saveImageSizeY); // 保存画像の高さも指定できる
		if (fileOutputImageDir != null) {
			landReport.report(Reportable.REPORT, "出力フォルダ " + fileOutputImageDir.getAbsolutePath());
		}
		if (fileOutputKmlDir != null) {
			landReport.report(Reportable.REPORT, "出力フォルダ " + fileOutputKmlDir.getAbsolutePath());
		}
		//*** 処理 ***
			processFiles(fileInputDir, fileOutputImageDir, fileOutputKmlDir, currentInfoPoint, currentInfoRelation);
		//*** 処理の終わり ***
		appMediator.showReportLastRow();
	}
	
	/**
	 * 入力フォルダの画像群の範囲を求め、緯度経度30秒単位のタイルごとに処理する
	 * @param fileInputDir
	 * @param fileOutputImageDir
	 * @param fileOutputKmlDir
	 * @param currentInfoPoint
	 * @param currentInfoRelation
	 */
	private void processFiles(File fileInputDir, File fileOutputImageDir, File fileOutputKmlDir, CheckInfo currentInfoPoint, CheckInfo currentInfoRelation) {
		String fileExtension = imageTransformXyToBl0Dialog.getFileExtension();
		// A null result ends the run. An empty array instead produces no rectangles and ends at
		// the isValid check below.
		File[] fileInputChildImages = ImageFileUtil.listupImageFiles(fileExtension, fileInputDir, landReport);
		if (fileInputChildImages == null) {
			landReport.report(Reportable.WARNING, fileInputDir.getAbsolutePath() + "に." + fileExtension + "がありません");
			return;
		}
		
		//*** 下位画像のTFWデータを取得 ***
		TFWData[] arrayTfwData = new TFWData[fileInputChildImages.length];
		Rect2d xyRect2dTotal = new Rect2d(); // 全体を包含する長方形を計算、下位画像に対して、平面直角座標系の長方形を取得、長方形の東西南北を広げる
		for (int ii = 0; ii < fileInputChildImages.length; ii++) {
			arrayTfwData[ii] = TFWDataUtil.createTfwDataFromTif(fileInputChildImages[ii], landReport); //TFW
			if (arrayTfwData[ii] == null)
				continue;
			Rect2d xyRect2dChild = arrayTfwData[ii].getWorldRectangle(fileInputChildImages[ii]); // 位置情報を平面直角座標系の長方形で取得
			if (xyRect2dChild == null) { // 長方形がエラーなら
				arrayTfwData[ii] = null; // データをクリアする
				continue; // 下流へ行かない
			}
			Chk.wrt("ImageTransformXyToBl0Action::process03 ii=" + ii + " xy x " + xyRect2dChild.minX + " " + xyRect2dChild.maxX);
			Chk.wrt("ImageTransformXyToBl0Action::process03 ii=" + ii + " xy y " + xyRect2dChild.minY + " " + xyRect2dChild.maxY);
			xyRect2dTotal.expand(xyRect2dChild);
			Polyline3d xyPolyline = xyRect2dChild.createPolyline3d();
			Point3d centroid = xyRect2dChild.createPoint3d();
			// Each image's plane footprint is recorded in currentInfoPoint under the 1-based id
			// ii+1 with the file name, and the same polyline is passed twice.
			currentInfoPoint.addInfo(ii + 1, fileInputChildImages[ii].getName(), xyPolyline, centroid, xyPolyline);
		}
		// If no image gave a usable rectangle, the grid cannot be placed, so the run stops here.
		if (!xyRect2dTotal.isValid()) {
			landReport.report(Reportable.WARNING, fileInputDir.getAbsolutePath() + "に." + fileExtension + "のワールドファイルから平面直角座標系でのの範囲が取得できません");
			return;
		}
		
		//*** 上位画像の範囲を計算 ***
		// TFWxyのminを含む最小の30秒境界を計算する
		Rect2d blRect2dTotal = BL2XYUtil.calcBLDegree(xyRect2dTotal, imageTransformXyToBl0Dialog.getCoordSystemNumber()); //子の境界を包含する上位の境界（経緯度）
		// Converting to arc-seconds lets the edges be widened in whole steps of 30. For example, a
		// west edge of 139.7512° is 503104.32 s, and the enclosing 30-second boundary is 503100 s.
		Rect2d blRect30 = new Rect2d(
			blRect2dTotal.minX * 3600.0, //西
			blRect2dTotal.minY * 3600.0, //南
			blRect2dTotal.maxX * 3600.0, //東
			blRect2dTotal.maxY * 3600.0); //北
		blRect30.expandRoundXy(UNIT_30_SECOND_30, UNIT_30_SECOND_30); // 30秒単位へ広げる

		//*** 上位の画像の南北の繰り返し ***
		double y30s;
		// Rows advance from south to north, and a row is produced only while its south edge is
		// below maxY. With minY 128700 and maxY 128790, vv takes 0, 1 and 2, which gives three
		// rows.
		for (int vv = 0; (blRect30.minY + UNIT_30_SECOND_30 * vv) < blRect30.maxY; vv++) {
			y30s = blRect30.minY + UNIT_30_SECOND_30 * vv;
			//*** 上位の画像の東西の繰り返し ***
			double x30s;
			for (int uu = 0; (blRect30.minX + UNIT_30_SECOND_30 * uu) < blRect30.maxX; uu++) {
				x30s = blRect30.minX + UNIT_30_SECOND_30 * uu;
				// Despite the xy name, this rectangle holds longitude and latitude in degrees.
				// Each side is 30/3600 = 1/120 of a degree.
				Rect2d xyRect30 = new Rect2d(x30s / 3600.0, y30s / 3600.0, (x30s + UNIT_30_SECOND_30) / 3600.0, (y30s + UNIT_30_SECOND_30) / 3600.0);
				processTile(fileInputChildImages, xyRect30, fileOutputImageDir, fileOutputKmlDir, currentInfoPoint, currentInfoRelation);
				// measureCanceled is checked after every tile, so a cancel stops the run before
				// the next tile begins.
				if (measureCanceled) {
					return;
				}
			}
			if (measureCanceled) {
				break;
			}
		}
	}
	
	/** タイル一つの処理。ファイルの作成（色のメモリは破棄）　
	 * @param fileInputChildImages 
	 * @param xyRect30
	 * @param fileOutputImageDir 
	 * @param fileOutputKmlDir
	 * @param currentInfoPoint 
	 * @param currentInfoRelation
	 */
	private void processTile(File[] fileInputChildImages, Rect2d xyRect30, File fileOutputImageDir, File fileOutputKmlDir, CheckInfo currentInfoPoint, CheckInfo currentInfoRelation) { // タイル一つの処理
		// 度分秒のタイル名の作成
		String blDegreeNameY = new Degree(xyRect30.maxY * 3600.0).getFormatDDMMSSdotSS(); //度分秒へ変換
		String blDegreeNameX = new Degree(xyRect30.minX * 3600.0).getFormatDDMMSSdotSS(); //度分秒へ変換
		String fileNameOut = blDegreeNameY.substring(0, blDegreeNameY.length() - 3) + "_" +
							blDegreeNameX.substring(0, blDegreeNameX.length() - 3); //ピリオドとそれより後ろを切る
		
		// 座標系を変換する
		int coordSystemNumber = imageTransformXyToBl0Dialog.getCoordSystemNumber();
		// This is the tile in plane coordinates. It sets the output pixel size, the relation
		// record and the KML rectangle.
		Rect2d rect30xyxy = BL2XYUtil.calcXYDegree(xyRect30, coordSystemNumber);
		Polyline3d polyline = rect30xyxy.createPolyline3d();
		Point3d centroid = rect30xyxy.createPoint3d();
		// consecutiveConfirm is not reset in this method, so each tile's relation record gets the
		// next number in the running sequence.
		consecutiveConfirm = consecutiveConfirm + 1;
		currentInfoRelation.addInfo(consecutiveConfirm, fileNameOut + "(平面直角座標へ変換した矩形)", polyline, centroid, polyline);
		int imageWidth = imageTransformXyToBl0Dialog.getSaveImageSizeX(); // 保存画像の幅も指定できる
		int imageHeight = imageTransformXyToBl0Dialog.getSaveImageSizeY(); // 保存画像の高さも指定できる
		// This is the size of one output pixel in plane units, not degrees. Many-to-one uses it to
		// size each pixel's footprint; for example, a 925 m wide tile at 1000 pixels gives 0.925.
		double pixelRectangleXyX = (rect30xyxy.maxX - rect30xyxy.minX) / imageWidth; // 平面直角座標系上のピクセルサイズ　1ピクセルの東西の長さ
		double pixelRectangleXyY = (rect30xyxy.maxY - rect30xyxy.minY) / imageHeight; // 平面直角座標系上のピクセルサイズ　1ピクセルの南北の長さ
		Chk.wrt("ImageTransformXyToBl0Action::process04 pixelRectangleXyX = " + pixelRectangleXyX);
		Chk.wrt("ImageTransformXyToBl0Action::process04 pixelRectangleXyY = " + pixelRectangleXyY);
		// The buffer starts black, so output pixels that no input covers are saved as 0.
		BufferedImage bufferedImage = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB); // 画像を新規に
		for (int ii = 0; ii < imageWidth; ii++) {
			for (int jj = 0; jj < imageHeight; jj++) {
				bufferedImage.setRGB(ii, jj, COLOR_BACKGROUND_BLACK); // 黒色
			}
		}
		boolean processOneToOne = imageTransformXyToBl0Dialog.isProcessOneToOne(); //１対１、入力のRGB値をそのままセット
		boolean processManyToOne = imageTransformXyToBl0Dialog.isProcessManyToOne(); //多対１、入力のRGB値を重複の比率で合成
		boolean isUpdate = false; // 配下の画像データで更新があるか
		if (processOneToOne) {
			isUpdate = processTileOneToOne(fileInputChildImages, xyRect30, fileNameOut, bufferedImage, currentInfoPoint, currentInfoRelation);
		} else {
			isUpdate = processTileManyToOne(fileInputChildImages, xyRect30, pixelRectangleXyX, pixelRectangleXyY, fileNameOut, bufferedImage, currentInfoPoint, currentInfoRelation);
		}

		// A tile that received no input pixel produces no image, world file or KML, so the output
		// holds only cells with data.
		if (isUpdate) { // 配下の画像データで書き換えする場合だけファイルを作成する
			//*** 画像ファイルを作成 ***
			String fileExtension = imageTransformXyToBl0Dialog.getFileExtension();
			File fileOutputImage = new File(fileOutputImageDir, fileNameOut + "." + fileExtension);
			// The license flag is passed to drawStringTrial before saving, so whatever it draws
			// becomes part of the saved image.
			ImageTrial.drawStringTrial(bufferedImage, hasLicense);
			ImageUtil.saveImageFile(bufferedImage, fileOutputImage, landReport);
			// The world file uses the degree rectangle and the pixel count, so the saved tile is
			// georeferenced in longitude and latitude, not plane coordinates.
			TFWDataUtil.writeWorldFile(fileOutputImage, xyRect30, imageWidth, imageHeight, landReport); // TFWの作成もする
			//*** KMLの保存も ***
			if (fileOutputKmlDir != null) {
				File fileKml = new File(fileOutputKmlDir, fileNameOut + ".kml");
				// The KML gets a clone of the plane rectangle together with the coordinate system
				// number.
				KMLSaveUtil.saveKmlFile(fileNameOut, rect30xyxy.clone(), coordSystemNumber, fileKml, landReport);
			}
			appMediator.showReportLastRow();
		} //  一つの上位画像へ書き込んだ
	}

	/**
	 * <pre>
	 * 　引数の画像ファイルグループを、引数のタイル範囲の画像の更新処理にして、画像バッファーを更新
	 *   画像ファイルグループの上から順に、画素ごとに更新する
	 * </pre>
	 * @param fileInputChildImages 
	 * @param xyRect30
	 * @param fileNameOut
	 * @param bufferedImage
	 * @param currentInfoPoint 
	 * @param currentInfoRelation 
	 * @return 更新があればtrue（キャンセル時はfalse）
	 */
	private boolean processTileOneToOne(File[] fileInputChildImages, Rect2d xyRect30, String fileNameOut, BufferedImage bufferedImage, CheckInfo currentInfoPoint, CheckInfo currentInfoRelation) {
		//*** バッファーへ画像ファイルグループの結合 ***
		boolean isUpdate = false;
		// The tile name is shown while files are merged, and the finally block clears it on normal
		// exit, on cancel and on an exception.
		measureString0 = fileNameOut; // 処理表示
		try {
			// Files are merged in array order, and mergeOneToOne overwrites pixels directly. Where
			// inputs overlap, the last file in the array that covers a pixel decides its color.
			for (int ii = 0; ii < fileInputChildImages.length; ii++) { // 画像単位に更新処理
				boolean checkUpdate = mergeOneToOne(fileInputChildImages[ii], xyRect30, bufferedImage, currentInfoPoint, currentInfoRelation);
				if (checkUpdate) {
					isUpdate = true;
				}
				// Returning false on cancel means processTile writes no file for the partly built
				// tile.
				if (measureCanceled) {
					return false;
				}
			}
		} finally {
			measureString0 = null; // 処理表示
		}
		return isUpdate;
	}

	/** 下位画像の上位画像への統合。適用方法１対１　カラーのセット。
	 * <pre>
	 * 　引数の下位画像を、引数のタイル範囲の画像の更新処理にして、画像バッファーを更新
	 * </pre>
	 * @param srcFile
	 * @param xyRect30
	 * @param bufferedImage
	 * @param currentInfoPoint 
	 * @param currentInfoRelation 
	 * @return　バッファーを更新したならtrue
	 */
	private boolean mergeOneToOne(File srcFile, Rect2d xyRect30, BufferedImage bufferedImage,CheckInfo currentInfoPoint, CheckInfo currentInfoRelation) {
		// The world file and the whole image are read again for each tile, so one input is decoded
		// once for every tile in the grid.
		TFWData tfwData = TFWDataUtil.createTfwDataFromTif(srcFile, landReport); //TFW
		if (tfwData == null)
			return false;
	    // 現在のイメージ（ファイル）をセット
	    BufferedImage image;
		try {
			// ImageIO.read returns null when no reader fits the file. That case and an IOException
			// both skip this file without stopping the tile.
			image = ImageIO.read(srcFile);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		if (image == null)
			return false;
	    int fileWidth = image.getWidth();
	    int fileHeight = image.getHeight();
	    // 下位画像の平面直角座標系上の領域
		Rect2d xyRect2dFile = tfwData.getWorldRectangle(fileWidth, fileHeight); // 位置情報を平面直角座標系の長方形で取得
		int coordSystemNumber = imageTransformXyToBl0Dialog.getCoordSystemNumber();
		Rect2d blRect2d30xyxy = BL2XYUtil.calcXYDegree(xyRect30, coordSystemNumber); // タイルの範囲を平面直角座標系へ変換
		// If the plane box of the tile misses the image's plane rectangle, the image is skipped
		// before any pixel is converted.
		if (!blRect2d30xyxy.isIntersect(xyRect2dFile)) {
			return false; // ２つの矩形は切っていない
		}
		//*** タイルの中をピクセルごとに等分して計算 ***
		int pixelWidth = bufferedImage.getWidth(); // バッファーの幅
		int pixelHeight = bufferedImage.getHeight(); //　バッファーの高さ
		// Unlike processTile, the pixel step here is in degrees. For example, 1/120 of a degree
		// over 1000 pixels is about 8.33e-6 degrees.
		double wPixelRectangleXyX = (xyRect30.maxX - xyRect30.minX) / pixelWidth; // バッファーに対してのピクセルのサイズ 緯度経度上
		double wPixelRectangleXyY = (xyRect30.maxY - xyRect30.minY) / pixelHeight; // バッファーに対してのピクセルのサイズ 緯度経度上
		double wPixelHalfRectangleXyX = wPixelRectangleXyX / 2.0; // 上位画像のピクセルの半幅
		double wPixelHalfRectangleXyY = wPixelRectangleXyY / 2.0; //　上位画像のピクセルの半幅
		boolean isUpdate = false; // 配下の画像データで更新があるか
		measureString1 = srcFile.getName();
		measureCountAll = pixelWidth;
		for (int xx = 0; xx < pixelWidth; xx++) { // ピクセル内のイテレーター xx
			measureCountCurrent = xx;
			// Samples are taken at output pixel centers, x from the west edge and y down from the
			// north edge, because row 0 is the top row. When xx is 0, the sample is at minX plus
			// half a pixel.
			double xyX1 = xyRect30.minX + wPixelRectangleXyX * xx + wPixelHalfRectangleXyX;
			for (int yy = 0; yy < pixelHeight; yy++) { // ピクセル内のイテレーター yy
				double xyY1 = xyRect30.maxY - wPixelRectangleXyY * yy - wPixelHalfRectangleXyY;
				// 座標変換
				boolean isCalc = BL2XY.calcXYDegree(xyX1, xyY1, coordSystemNumber);
				if (!isCalc) {
					continue; // 次のyy
				}
				double coordinateX = BL2XY.coordinateX;
				double coordinateY = BL2XY.coordinateY;
				if (coordinateX < xyRect2dFile.minX || coordinateY < xyRect2dFile.minY || coordinateX > xyRect2dFile.maxX || coordinateY > xyRect2dFile.maxY) {
					continue;
				}
				// u and v are the fractions of the way across the image. Rows count from the
				// north, so the row uses 1 - v. With u = 0.25 and v = 0.9 on a 400x400 image, the
				// pixel is column 100, row 40.
				double u = (coordinateX - xyRect2dFile.minX) / (xyRect2dFile.maxX - xyRect2dFile.minX);
				double v = (coordinateY - xyRect2dFile.minY) / (xyRect2dFile.maxY - xyRect2dFile.minY);
				int ii = (int)(fileWidth * u);
				int jj = (int)(fileHeight * (1.0 - v));
				// This bound check catches the exact edges. With u = 1.0, for example, ii equals
				// fileWidth, which is one past the last column.
				if (ii >= 0 && ii < fileWidth && jj >= 0 && jj < fileHeight) {
					int rgb = image.getRGB(ii, jj);
					int alpha = ColorUtil.getAlpha(rgb);
					// Fully transparent source pixels are skipped, so they do not overwrite a
					// color set by an earlier file. Black pixels are only traced and are still
					// written.
					if (alpha != 0) {
						int colorR = (rgb >> 16) & 0xff;
						int colorG = (rgb >> 8) & 0xff;
						int colorB = (rgb >> 0) & 0xff;
						if (colorR == 0 && colorG == 0 && colorB == 0) {
							Chk.wrt("ImageTransformXyToBl0Action::process11 find black");
						}
						// The buffer is TYPE_INT_RGB, so any alpha bits in rgb are dropped when
						// the value is stored.
						bufferedImage.setRGB(xx, yy, rgb);
						isUpdate = true;
					}
				}
			}
		}
		Chk.wrt("ImageTransformXyToBl0Action::process11 update = " + isUpdate);
		return isUpdate;
	}
	
	/** 下位画像の上位画像への統合。適用方法多対１　カラーのセット。
	 * <pre>
	 * 　引数の下位画像を、引数のタイル範囲の画像の更新処理にして、画像バッファーを更新
	 * </pre>
	 * @param fileInputChildImages 画像ファイルグループ
	 * @param xyRect30
	 * @param pixelRectangleXyX
	 * @param pixelRectangleXyY
	 * @param fileNameOut
	 * @param bufferedImage
	 * @param currentInfoPoint 
	 * @param currentInfoRelation 
	 * @return 更新があればtrue（キャンセル時はfalse）
	 */
	private boolean processTileManyToOne(
		File[] fileInputChildImages, Rect2d xyRect30, double pixelRectangleXyX, double pixelRectangleXyY, String fileNameOut, 
		BufferedImage bufferedImage, CheckInfo currentInfoPoint, CheckInfo currentInfoRelation) {
		//*** 上位画像のサイズ　
		
		int imageWidth = bufferedImage.getWidth(); // 保存画像の幅も指定できる
		int imageHeight = bufferedImage.getHeight(); // 保存画像の高さも指定できる
		//*** 上位のピクセルごとの入力に対する等分の重み ***
		DataSetPixel[][] arrayList = new DataSetPixel[imageWidth][];
		for (int ii = 0; ii < imageWidth; ii++) {
			arrayList[ii] = new DataSetPixel[imageHeight];
			for (int jj = 0; jj < imageHeight; jj++) {
				arrayList[ii][jj] = new DataSetPixel();
			}
		}

		//*** バッファーへ画像ファイルグループの結合 ***
		boolean isUpdate = false;
		measureString0 = fileNameOut;
		try {
			// All files add to the same accumulators, so in this mode overlapping inputs are
			// blended by overlap area instead of the last file winning.
			for (int ii = 0; ii < fileInputChildImages.length; ii++) {
				boolean checkUpdate = mergeManyToOne(fileInputChildImages[ii], xyRect30, pixelRectangleXyX, pixelRectangleXyY, bufferedImage, arrayList, currentInfoPoint, currentInfoRelation);
				if (checkUpdate) {
					isUpdate = true;
				}
				if (measureCanceled) {
					return false;
				}
			}
		} finally {
			measureString0 = null; // 処理表示
		}
		//*** 色の計算と更新 ***
		if (isUpdate) {
			for (int ii = 0; ii < imageWidth; ii++) {
				for (int jj = 0; jj < imageHeight; jj++) {
					if (!arrayList[ii][jj].isEmpty()) {
						int rgb = arrayList[ii][jj].getRGB();
						bufferedImage.setRGB(ii, jj, rgb);
					}
				}
			}
		}
		return isUpdate;
	}
	
	/** 下位画像の上位画像への統合。適用方法多対１　カラーの合成である。
	 * <pre>
	 * 　引数の下位画像を、引数のタイル範囲の画像の更新処理にして、画像バッファーを更新
	 * 　上位の画素と重なる下位の画素を、重なりの面積とともに記録する
	 * </pre>
	 * @param srcFile
	 * @param sDstXyRect30Wens
	 * @param pixelRectangleXyX
	 * @param pixelRectangleXyY
	 * @param dstBufferedImage
	 * @param arrayList：細目ごとの内容
	 * @param currentInfoPoint 
	 * @param currentInfoRelation 
	 * @return 記録があればtrue
	 */
	private boolean mergeManyToOne(
		File srcFile, Rect2d sDstXyRect30Wens, double pixelRectangleXyX, double pixelRectangleXyY, 
		BufferedImage dstBufferedImage, DataSetPixel[][] arrayList, CheckInfo currentInfoPoint, CheckInfo currentInfoRelation) {
		TFWData tfwData = TFWDataUtil.createTfwDataFromTif(srcFile, landReport); //TFW
		if (tfwData == null)
			return false;
	    // 現在のイメージ（ファイル）をセット
	    BufferedImage image;
		try {
			image = ImageIO.read(srcFile);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		if (image == null)
			return false;
	    int fileWidth = image.getWidth();
	    int fileHeight = image.getHeight();
	    
	    // 下位画像の平面直角座標系上の領域と１px単位
		Rect2d sFileXyRect2d = tfwData.getWorldRectangle(fileWidth, fileHeight); // 位置情報を平面直角座標系の長方形で取得
		// These are the plane width and height of one source pixel. They are used below to rebuild
		// each source pixel's rectangle.
		double fileXyRectPixelX = (sFileXyRect2d.maxX - sFileXyRect2d.minX) / fileWidth;
		double fileXyRectPixelY = (sFileXyRect2d.maxY - sFileXyRect2d.minY) / fileHeight;
		
		// タイルを1ピクセル分広げて下位画像と重複判断をする
		int coordSystemNumber = imageTransformXyToBl0Dialog.getCoordSystemNumber();
		Rect2d dstXyRect30 = BL2XYUtil.calcXYDegree(sDstXyRect30Wens, coordSystemNumber);
		// The tile is widened by one output pixel on every side before the intersection test. An
		// image that only reaches the footprint of an edge pixel is therefore still merged.
		Rect2d dstXyRect30Expand = new Rect2d(
			dstXyRect30.minX - pixelRectangleXyX, 
			dstXyRect30.minY - pixelRectangleXyY, 
			dstXyRect30.maxX + pixelRectangleXyX, 
			dstXyRect30.maxY + pixelRectangleXyY);
		if (!dstXyRect30Expand.isIntersect(sFileXyRect2d)) {
			return false; // ２つの矩形は切っていない
		}
		
		//*** タイルのすべてのピクセルに対して、下位ピクセルでの合成をする ***
		int dstImageWidth = dstBufferedImage.getWidth(); // バッファーの幅
		int dstImageHeight = dstBufferedImage.getHeight(); //　バッファーの高さ
		// This degree step only places the output pixel centers. The footprint size comes from the
		// plane values pixelRectangleXyX and pixelRectangleXyY.
		double dstXyRectPixelX = (sDstXyRect30Wens.maxX - sDstXyRect30Wens.minX) / dstImageWidth; // バッファーに対してのピクセルのサイズ（タイル）
		double dstXyRectPixelY = (sDstXyRect30Wens.maxY - sDstXyRect30Wens.minY) / dstImageHeight; // バッファーに対してのピクセルのサイズ（タイル）
		
		double dstHalfPixelXyX = dstXyRectPixelX / 2.0; // 上位画像のピクセルの半幅
		double dstHalfPixelXyY = dstXyRectPixelY / 2.0; //　上位画像のピクセルの半幅
		boolean isUpdate = false; // 配下の画像データで更新があるか
		
		measureString1 = srcFile.getName();
		measureCountAll = dstImageWidth;
		for (int ii = 0; ii < dstImageWidth; ii++) { // 上位画素単位の処理
			measureCountCurrent = ii;
			double xyX1 = sDstXyRect30Wens.minX + dstXyRectPixelX * ii + dstHalfPixelXyX;
			for (int jj = 0; jj < dstImageHeight; jj++) { // 上位画素単位の処理
				double xyY1 = sDstXyRect30Wens.maxY - dstXyRectPixelY * jj - dstHalfPixelXyY;
				// 座標変換
				boolean isCalc = BL2XY.calcXYDegree(xyX1, xyY1, coordSystemNumber);
				if (!isCalc) {
					continue; // 次のjj
				}
				double coordinateX = BL2XY.coordinateX;
				double coordinateY = BL2XY.coordinateY;
				//　上位画像のピクセルの大きさを元に長方形を切り出す
				Rect2d xyRect2dSquare = new Rect2d(
					coordinateX - pixelRectangleXyX/2.0,
					coordinateY - pixelRectangleXyY/2.0,
					coordinateX + pixelRectangleXyX/2.0,
					coordinateY + pixelRectangleXyY/2.0);
				// Footprints that lie entirely outside the image are skipped; one that only
				// touches an image edge still goes on.
				if (xyRect2dSquare.maxX < sFileXyRect2d.minX || xyRect2dSquare.maxY < sFileXyRect2d.minY || xyRect2dSquare.minX > sFileXyRect2d.maxX || xyRect2dSquare.minY > sFileXyRect2d.maxY) {
					continue;
				}
				
				//　下位画像上の上位座標を作成する	
				double u = (coordinateX - sFileXyRect2d.minX) / (sFileXyRect2d.maxX - sFileXyRect2d.minX);
				double v = (coordinateY - sFileXyRect2d.minY) / (sFileXyRect2d.maxY - sFileXyRect2d.minY);
				double uMinRect = (xyRect2dSquare.minX - sFileXyRect2d.minX) / (sFileXyRect2d.maxX - sFileXyRect2d.minX);
				double vMinRect = (xyRect2dSquare.minY - sFileXyRect2d.minY) / (sFileXyRect2d.maxY - sFileXyRect2d.minY);
				double uMaxRect = (xyRect2dSquare.maxX - sFileXyRect2d.minX) / (sFileXyRect2d.maxX - sFileXyRect2d.minX);
				double vMaxRect = (xyRect2dSquare.maxY - sFileXyRect2d.minY) / (sFileXyRect2d.maxY - sFileXyRect2d.minY);
				// This is the column range touched by the footprint. On a 400-pixel-wide image,
				// uMinRect 0.2501 and uMaxRect 0.2526 give columns 100 through 101.
				int sIFileRectMin = (int)Math.floor(fileWidth * uMinRect);
				int sIFileRectMax = (int)Math.floor(fileWidth * uMaxRect);
				// The minimum row comes from vMaxRect because rows count from the north edge. The
				// floor takes every pixel the footprint touches, and the clamps keep both inclusive
				// ranges inside the image.
				int sJFileRectMin = (int)Math.floor(fileHeight * (1.0 - vMaxRect));
				int sJFileRectMax = (int)Math.floor(fileHeight * (1.0 - vMinRect));
				if(sIFileRectMin < 0) {
					sIFileRectMin =0;
				}
				if(sJFileRectMin < 0) {
					sJFileRectMin =0;
				}
				if(sIFileRectMax >= fileWidth) {
					sIFileRectMax = fileWidth-1;
				}
				
				if(sJFileRectMax >= fileHeight) {
					sJFileRectMax = fileHeight-1;
				}

				//　下位画像の対象範囲の全ピクセルに対して
				for (int fileIi = sIFileRectMin; fileIi <= sIFileRectMax; fileIi++) {
					for (int fileJi = sJFileRectMin; fileJi <= sJFileRectMax; fileJi++) {

						int rgb = image.getRGB(fileIi, fileJi);
						int alpha = ColorUtil.getAlpha(rgb);
						if (alpha != 0) {
							//　下位画像の現在ピクセルと上位画像ピクセルの重複部分を切り出す
							Rect2d xyRect2d = new Rect2d(
								sFileXyRect2d.minX + fileXyRectPixelX*fileIi,
								sFileXyRect2d.maxY - fileXyRectPixelY*fileJi - fileXyRectPixelY,
								sFileXyRect2d.minX + fileXyRectPixelX*fileIi + fileXyRectPixelX,
								sFileXyRect2d.maxY - fileXyRectPixelY*fileJi);
							// The source pixel's rectangle runs east from minX + fileIi·px, and
							// from the north edge down by fileJi rows. Its overlap with the
							// footprint becomes the weight, and a null result adds nothing.
							Rect2d xyIntersectRect2d = xyRect2d.getIntersection(xyRect2dSquare);
							if (xyIntersectRect2d != null) {
								// Recording a part marks the tile as updated, even if the overlap
								// area is very small.
								arrayList[ii][jj].addIntersection(xyIntersectRect2d, rgb);
								isUpdate = true;
							}
						}
					}
				}
			}
		}
		Chk.wrt("ImageTransformXyToBl0Action::process21 update = " + isUpdate);
		return isUpdate;
	}

	/** 重複した下位ピクセルの内容を保持するクラス。*/
	private class DataSetPixel {
		/** part別のArrayList */
		private ArrayList arrayListPart = new ArrayList(4);
		/** コンストラクタ */
		DataSetPixel() {
			
		}
		/** part別のArrayListに追加する。
		 * @param xyRect2d
		 * @param rgb
		 */
		void addIntersection(Rect2d xyRect2d, int rgb) {
			// Each overlap is stored as a separate part, so one output pixel can hold parts from
			// many source pixels and files.
			DataSetPart dataSetPixel = new DataSetPart(xyRect2d, rgb);
			arrayListPart.add(dataSetPixel);
		}
		/** part別のArrayList にデータがないなら。
		 * @return
		 */
		boolean isEmpty() {
			return arrayListPart.isEmpty();
		}
		/** 重複の面積で重み付けした平均色を返す。
		 * @return RGB
		 */
		int getRGB() {
			// processTileManyToOne calls this only for non-empty accumulators. This guard logs the
			// case and returns black.
			if (arrayListPart.isEmpty()) {
				ErrorLog.println("\"ImageTransformXyToBl0Action::DataSetPixel::getRGB empty");
				return 0;
			}
			Object[] dataSetPartAll = arrayListPart.toArray();
			double rr = 0.0;
			double gg = 0.0;
			double bb = 0.0;
			double area = 0.0;
			DataSetPart dataSetPart;
			for (int ii = 0; ii < dataSetPartAll.length; ii++) {
				dataSetPart = (DataSetPart) dataSetPartAll[ii];
				int rgb = dataSetPart.rgb;
				int colorR = (rgb >> 16) & 0xff;
				int colorG = (rgb >> 8) & 0xff;
				int colorB = (rgb >> 0) & 0xff;
				// Each part is weighted by its overlap area. For example, red 255 with area 3 and
				// red 0 with area 1 gives (765 + 0) / 4 = 191.25.
				double areaPart = dataSetPart.rect2d.getArea();
				rr += (double)colorR * areaPart;
				gg += (double)colorG * areaPart;
				bb += (double)colorB * areaPart;
				area += areaPart;
			}
			// Adding 0.5 before the int cast rounds non-negative values to the nearest integer, so
			// 191.25 becomes 191. If every area were zero, 0/0 would give NaN, which the cast
			// turns into 0.
			int colorR2 = (int) (rr / area + 0.5);
			int colorG2 = (int) (gg / area + 0.5);
			int colorB2 = (int) (bb / area + 0.5);
			// The clamps keep each channel within 0..255 before the three channels are packed by
			// calcRGB.
			if (colorR2 < 0) {
				colorR2 = 0;
			}
			if (colorG2 < 0) {
				colorG2 = 0;
			}
			if (colorB2 < 0) {
				colorB2 = 0;
			}
			if (colorR2 > 255) {
				colorR2 = 255;
			}
			if (colorG2 > 255) {
				colorG2 = 255;
			}
			if (colorB2 > 255) {
				colorB2 = 255;
			}
			return ColorUtil.calcRGB(colorR2, colorG2, colorB2);
		}
	}
	
	/** 下位内容の合成でのヒットの一単位。 */
	private class DataSetPart {
		/** 重複の四角 */
		final Rect2d rect2d;
		/** RGB */
		final int rgb;
		/** コンストラクタ */
		DataSetPart(Rect2d sXyRect2d, int sRgb) {
			// The part keeps the rectangle reference it is given, so its area is read from that
			// same object when the color is computed.
			rect2d = sXyRect2d;
			rgb = sRgb;
		}
	}
	
}
