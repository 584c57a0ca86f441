/*
 * Re-projects a folder of georeferenced images from latitude/longitude into plane rectangular
 * coordinates and cuts the result into map sheets. A dialog, built once and then reused, collects
 * the input folder, file extension, coordinate system number, map level and output folder.
 * process00 then runs process01 to process05 in a chain. process03 reads each image's world data,
 * merges the degree extents, derives a dots-per-meter scale and asks SheetUtil which sheets cover
 * the converted extent. process04 builds one blank image per sheet, process05 fills it by mapping
 * each output pixel back to a source pixel, and the sheet is saved with its world file; the dialog
 * field and hasLicense are shared state, so a dialog method must run before process00.
 */
package ixdefen.main.image;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import ixdefen.file.image.ImageFileUtil;
import ixdefen.file.image.ImageTrial;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.tfw.TFWData;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.file.tif.TIFUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.BL2XYUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.Util;

/**
 * 画像ファイルを緯度経度から平面直角座標系へ転換するアクション
 *
 */
public class ImageTransformBlToXy0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**
	 * このクラスのメニュー名
	 */
	private static final String MENU_NAME = "画像ファイルを緯度経度から平面直角座標系へ";

	/**
	 * バックグランドカラーRBG
	 */
	private static final int RBG_BACKGROUND = 0;

	/**
	 * 緯度経度画像から平面直角座標系へダイアログ
	 */
	private ImageTransformBlToXy0Dialog imageTransformBlToXy0Dialog;

	/**
	 * @param isMenuOrButton ボタンはtrue、メニューはfalse
	 * @param appMediator チェック処理の調停者
	 */
	public ImageTransformBlToXy0Action(boolean isMenuOrButton,
			AppMediator appMediator) {
		super(MENU_NAME, isMenuOrButton, appMediator);
	}

	/**
	 * ライセンス確認
	 */
	private void processCheckLicense() {
		// ライセンス確認
		if (AppOpt.isLicenseOK() == true) {
			// Only ever set to true here; a failed check leaves the flag unchanged rather than
			// resetting it.
			hasLicense = true;
		}
	}

	/**
	 * このクラスのダイアログ表示
	 * 
	 * @return ダイアログで次処理へ進むボタンを押されたら true
	 */
	@Override
	public boolean processDialog() {
		processCheckLicense();

		String menuName = Util.getClassName();

		LandFrame owner = appMediator.getLandFrame();
		// The dialog is built, packed and centred only on first use; later calls just re-run
		// initialize on the same window.
		if (imageTransformBlToXy0Dialog == null) {
			imageTransformBlToXy0Dialog = new ImageTransformBlToXy0Dialog(
					MENU_NAME, menuName, null, appMediator);
			imageTransformBlToXy0Dialog.initialize();
			imageTransformBlToXy0Dialog.pack();
			imageTransformBlToXy0Dialog.setLocationToCenter(owner);
		} else {
			imageTransformBlToXy0Dialog.initialize();
		}
		// isOK is read after the dialog has been shown, to tell whether the user confirmed it or
		// cancelled.
		imageTransformBlToXy0Dialog.setVisible(true);
		if (!imageTransformBlToXy0Dialog.isOK()) {
			// キャンセルボタンを押された
			return false;
		}

		// Both paths are checked for existence here, so process00 is reached only with an input
		// and an output folder on disk; process02 repeats the checks because the batch path never
		// calls this method.
		String in = imageTransformBlToXy0Dialog.getOpenImage();
		if (in == null || in.length() == 0) {
			// 入力ファイルが指定されていない
			landReport.report(Reportable.WARNING,
					"入力ファイルが指定されていません");
			return false;
		}
		File file = new File(in);
		if (!file.exists()) {
			// 入力フォルダがない
			landReport.report(Reportable.WARNING,
					file + " 入力フォルダがありません");
			return false;
		}

		String out = imageTransformBlToXy0Dialog.getSaveImage();
		if (out == null || out.length() == 0) {
			// 出力ファイルが指定されていない
			landReport.report(Reportable.WARNING,
					"出力ファイルが指定されていません");
			return false;
		}
		File outDir = new File(out);
		if (!outDir.exists()) {
			// 出力フォルダがない
			landReport.report(Reportable.WARNING,
					outDir + " 出力フォルダがありません");
			return false;
		}

		return true;
	}

	/**
	 * このクラスのダイアログを出す（バッチ処理用）
	 * 
	 * @param rootDir フォルダ選択ダイアログの初期フォルダ
	 * @param report ログ処理
	 */
	public void processDialogForBatch(File rootDir, Reportable report) {
		processCheckLicense();

		String menuName = Util.getClassName();

		LandFrame owner = appMediator.getLandFrame();
		// Unlike processDialog, the dialog is never shown here; it is only prepared with rootDir
		// as its starting folder, and on reuse updateIni receives rootDir before initialize runs.
		if (imageTransformBlToXy0Dialog == null) {
			imageTransformBlToXy0Dialog = new ImageTransformBlToXy0Dialog(
					MENU_NAME, menuName, rootDir, appMediator);
			imageTransformBlToXy0Dialog.initialize();
			imageTransformBlToXy0Dialog.pack();
			imageTransformBlToXy0Dialog.setLocationToCenter(owner);
		} else {
			imageTransformBlToXy0Dialog.updateIni(true, rootDir);
			imageTransformBlToXy0Dialog.initialize();
		}
	}

	/**
	 * このクラスの処理実行
	 * 
	 * @param checkInfo 検定成果
	 * @param closeInfo 閉合成果
	 * @param edit 成果ボタンを戻すため
	 * @return trueなら処理続行
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo closeInfo,
			GeoStateEdit edit) {
		// Always returns true, so the caller continues whether or not any sheet was written;
		// problems are only reported through landReport.
		process01();
		return true;
	}

	/**
	 * ライセンスを確認して変換を実行
	 */
	private void process01() {
		// ライセンス確認
		if (hasLicense == false) {
			// A missing license only produces a warning; conversion still runs, and hasLicense is
			// later passed to ImageTrial.drawStringTrial for each saved sheet.
			landReport.report(Reportable.WARNING,
					menuName + " - ライセンスが設定されていません");
		}

		process02();
	}

	/**
	 * 画像ファイルを緯度経度から平面直角座標系へ実行
	 */
	private void process02() {
		// 入力フォルダ
		String in = imageTransformBlToXy0Dialog.getOpenImage();
		if (in == null || in.length() == 0) {
			landReport.report(Reportable.WARNING,
					"入力ファイルが指定されていません");
			return;
		}
		File file = new File(in);
		if (!file.exists()) {
			// 入力ファイルがない
			landReport.report(Reportable.WARNING,
					in + " ファイルがありません");
			return;
		}

		// 出力フォルダ
		File outDir = null;
		// An empty output setting leaves outDir null, and the next check reports that separately
		// from a folder that does not exist.
		String out = imageTransformBlToXy0Dialog.getSaveImage();
		if (out != null && out.length() > 0) {
			outDir = new File(out);
			if (!outDir.exists()) {
				// 出力フォルダがない
				landReport.report(Reportable.WARNING,
						outDir + " フォルダがありません");
				return;
			}
		}
		if (outDir == null) {
			landReport.report(Reportable.WARNING,
					"出力フォルダが指定されていません");
			return;
		}

		// 入力フォルダから開始
		landReport.report(Reportable.REPORT,
				"入力フォルダ " + file.getAbsolutePath());
		landReport.report(Reportable.REPORT,
				"画像ファイルの拡張子 = "
						+ imageTransformBlToXy0Dialog.getFileExtension());
		landReport.report(Reportable.REPORT,
				"平面直角座標系番号 = "
						+ imageTransformBlToXy0Dialog.getCoordSystemNumber());
		landReport.report(Reportable.REPORT,
				"地図情報レベル = "
						+ imageTransformBlToXy0Dialog.getMapLevel());
		landReport.report(Reportable.REPORT,
				"出力フォルダ " + outDir.getAbsolutePath());
		// process03 does all the work before returning; the report's last row is shown only
		// afterwards.
		process03(file, outDir);
		appMediator.showReportLastRow();
	}

	/**
	 * 緯度経度座標系から平面直交座標系へ画像ファイル変換
	 * 
	 * @param inDir 入力フォルダ
	 * @param outDir 出力フォルダ
	 */
	private void process03(File inDir, File outDir) {

		// 画像ファイルリストアップ
		String extName = imageTransformBlToXy0Dialog.getFileExtension();
		File[] imageFiles = ImageFileUtil.listupImageFiles(extName, inDir,
				landReport);
		if (imageFiles == null) {
			// 画像ファイルはありません
			landReport.report(Reportable.WARNING, inDir.getAbsolutePath()
					+ "に." + extName + "がありません");
			return;
		}
		// 平面直角座標系番号
		int coordSystemNumber = imageTransformBlToXy0Dialog.getCoordSystemNumber();

		// tfwファイルを読み込む
		TFWData[] tfwData = new TFWData[imageFiles.length];
		// 緯度経度の範囲を求める
		Rect2d rect2dAll = new Rect2d();
		// 1メートル当たりのドット数
		double dotPerMeterX = 0;
		double dotPerMeterY = 0;
		// A tfwData slot stays null when its world data or extent cannot be read, and that marks
		// the image as skipped for every sheet in process04.
		for (int ii = 0; ii < imageFiles.length; ii++) {
			tfwData[ii] = TFWDataUtil.createTfwDataFromTif(imageFiles[ii],
					landReport);
			if (tfwData[ii] == null)
				continue;

			Rect2d rect2d = tfwData[ii].getWorldRectangle(imageFiles[ii]);
			if (rect2d == null) {
				tfwData[ii] = null;
				continue;
			}
			Chk.wrt("ImageTransformBlToXy0Action::process03 ii=" + ii
					+ " bl l " + rect2d.minX + " " + rect2d.maxX);
			Chk.wrt("ImageTransformBlToXy0Action::process03 ii=" + ii
					+ " bl b " + rect2d.minY + " " + rect2d.maxY);

			// The union of all readable extents, in degrees, later decides which sheets are
			// generated.
			rect2dAll.expand(rect2d);

			// 1メートル当たりのドット数
			if (dotPerMeterX == 0) {
				// The scale comes from the first image whose size and converted extent are both
				// available; if either is null the loop tries the next image. Example: an image
				// 1000 dots wide whose extent converts to 500 m gives dotPerMeterX = 2.
				Dimension dimension = TIFUtil.getImageSize(imageFiles[ii]);
				// 緯度経度から平面直角座標系へ変換
				Rect2d rectXY = BL2XYUtil.calcXYDegree(rect2d, coordSystemNumber);
				if (dimension != null && rectXY != null) {
					dotPerMeterX = dimension.width
							/ (rectXY.maxX - rectXY.minX);
					dotPerMeterY = dimension.height
							/ (rectXY.maxY - rectXY.minY);
					Chk.wrt("ImageTransformBlToXy0Action::process03 ii="
							+ ii + " dotPerMeterX=" + dotPerMeterX);
					Chk.wrt("ImageTransformBlToXy0Action::process03 ii="
							+ ii + " dotPerMeterY=" + dotPerMeterY);
				}
			}
		}
		// An invalid union means no image gave a usable extent, so no sheets can be computed.
		if (rect2dAll.isValid() == false) {
			landReport.report(
					Reportable.WARNING,
					inDir.getAbsolutePath()
							+ "に." + extName
							+ "のワールドファイルから緯度経度の範囲が取得できません");
			return;
		}
		// Only the Y scale is checked and passed on; process04 uses that single value for both the
		// width and the height of every sheet.
		if (dotPerMeterY == 0) {
			landReport.report(Reportable.WARNING, inDir.getAbsolutePath()
					+ "に." + extName
					+ "のワールドファイルからメートル当たりのドット数が取得できません");
			return;
		}
		landReport.report(
				Reportable.REPORT,
				"1m当たりのドット数 "
						+ Fmt.fmt(dotPerMeterY, 3) + " dot/meter");

		// 緯度経度の範囲を平面直角座標系へ
		Rect2d rect2dxyAll = BL2XYUtil.calcXYDegree(rect2dAll, coordSystemNumber);

		// 図葉によって画像ファイルの範囲を分ける
		// 地図情報レベル
		int mapLevel = imageTransformBlToXy0Dialog.getMapLevel();

		// 対象範囲にかかる図葉の名前 - 出力
		ArrayList<String> sheetNameList = new ArrayList<String>(1000);
		// 対象範囲にかかる図葉の範囲 - 出力
		ArrayList<Rect2d> rectSheetList = new ArrayList<Rect2d>(1000);

		// 対象範囲にかかる図葉を計算
		int count = SheetUtil.calcSheetRect(coordSystemNumber, mapLevel, false,
				false,
				// 対象範囲の左側のx座標
				rect2dxyAll.minX,
				// 対象範囲の下側のy座標
				rect2dxyAll.minY,
				// 対象範囲の右側のx座標
				rect2dxyAll.maxX,
				// 対象範囲の上側のy座標
				rect2dxyAll.maxY,
				// 対象範囲にかかる図葉の名前 - 出力
				sheetNameList,
				// 対象範囲にかかる図葉の範囲 - 出力
				rectSheetList, landReport);

		Chk.wrt("ImageTransformBlToXy0Action::process03 count=" + count);
		// calcSheetRect fills sheetNameList and rectSheetList in parallel, so index ii pairs a
		// sheet name with its plane-coordinate rectangle; count bounds the loop.
		for (int ii = 0; ii < count; ii++) {
			String sheetName = sheetNameList.get(ii);
			Rect2d rect2dSheet = rectSheetList.get(ii);
			// 図葉ごとに平面直角座標系の画像を作成
			process04(imageFiles, tfwData, sheetName, rect2dSheet, dotPerMeterY,
					outDir);
		}
	}

	/**
	 * 図葉ごとに緯度経度の画像から平面直角座標系の画像を作成
	 * 
	 * @param imageFiles 元画像ファイル
	 * @param tfwData tfwファイル
	 * @param sheetName 出力図葉の名前
	 * @param rect2dSheet 出力図葉の範囲 xy座標系
	 * @param dotPerMeter メートル当たりのドット数
	 * @param outDir 出力ディレクトリ
	 */
	private void process04(File[] imageFiles, TFWData[] tfwData, String sheetName,
			Rect2d rect2dSheet, double dotPerMeter, File outDir) {
		// 座標系変換開始
		Chk.wrt("ImageTransformBlToXy0Action::process04 sheetName "
				+ sheetName);
		Chk.wrt("ImageTransformBlToXy0Action::process04 rect2dSheet "
				+ rect2dSheet.toString());

		// 出力するファイルサイズ
		int sizeX = (int) ((rect2dSheet.maxX - rect2dSheet.minX) * dotPerMeter);
		int sizeY = (int) ((rect2dSheet.maxY - rect2dSheet.minY) * dotPerMeter);
		// Example: a sheet 300 m wide and 400 m tall at 2 dots per meter gives a 600 by 800 image;
		// the int cast drops any fraction.
		Chk.wrt("ImageTransformBlToXy0Action::process04 rect2dSheet sizeX="
				+ sizeX);
		Chk.wrt("ImageTransformBlToXy0Action::process04 rect2dSheet sizeY="
				+ sizeY);

		// 画像ファイルを読み込む
		int imageType = BufferedImage.TYPE_INT_RGB;
		BufferedImage imageOrg = null;
		File orgFile = null;
		// The first readable file decides the pixel type of every sheet.
		for (int ii = 0; ii < imageFiles.length && imageOrg == null; ii++) {
			// The probe ignores tfwData and stops at the first file ImageIO decodes; ImageIO.read
			// returns null when no reader fits, so the loop also moves on in that case as well as
			// after an IOException.
			orgFile = imageFiles[ii];
			try {
				imageOrg = ImageIO.read(orgFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (imageOrg == null) {
			landReport.report(Reportable.WARNING, sheetName + " 画像ファイルが読み込めません");
			return;
		}

		// 元画像のタイプ
		imageType = imageOrg.getType();
		// A BufferedImage cannot be constructed with TYPE_CUSTOM, so such sources get a 4-byte
		// ABGR sheet instead, which keeps an alpha channel.
		if (imageType == BufferedImage.TYPE_CUSTOM) {
			Chk.wrt("ImageUtil::checkWriteType imageType is BufferedImage.TYPE_CUSTOM ... change to TYPE_INT_RGB");
			landReport.report(
					Reportable.REPORT,
					orgFile.getName()
							+ "のタイプがTYPE_CUSTOMなので、TYPE_4BYTE_ABGRの画像を作成します");
			imageType = BufferedImage.TYPE_4BYTE_ABGR;
		}

		// 書き込み用画像を作成する
		BufferedImage imageSheet = new BufferedImage(sizeX, sizeY, imageType);

		// 背景色で塗りつぶす
		for (int xx = 0; xx < sizeX; xx++) {
			// Filling with 0 makes untouched pixels black, and fully transparent when the sheet
			// type has alpha.
			for (int yy = 0; yy < sizeY; yy++) {
				imageSheet.setRGB(xx, yy, RBG_BACKGROUND);
			}
		}

		// 出力画像ファイルの拡張子
		String extName = imageTransformBlToXy0Dialog.getFileExtension();
		// 出力図葉画像ファイル名
		File sheetImageFile = new File(outDir, sheetName + "." + extName);

		// 計測ダイアログに出力する
		this.measureString0 = sheetImageFile.getName();

		// 複数存在する画像ファイルを読み込み
		boolean imageUpdate = false;
		// Images are drawn in file order, and later ones overwrite earlier ones wherever both
		// cover a pixel with a non-transparent value.
		for (int ii = 0; ii < imageFiles.length; ii++) {
			// 緯度経度から平面直角座標系へ変換
			if (tfwData[ii] == null)
				continue;

			if (process05(imageFiles[ii], tfwData[ii], rect2dSheet, imageSheet)) {
				imageUpdate = true;
			}
		}

		// A sheet that no image touched is neither saved nor given a world file; when saved, the
		// world file is written from rect2dSheet and the pixel size, so it describes the plane
		// extent, not the source degrees.
		if (imageUpdate == true) {
			// 試用プリント出力
			ImageTrial.drawStringTrial(imageSheet, hasLicense);

			// 画像ファイルを保存する
			ImageUtil.saveImageFile(imageSheet, sheetImageFile, landReport);
			// 保存しました
			landReport.reportSave(sheetImageFile,
					"サイズ" + sizeX + "×" + sizeY);

			// tfwファイルを作成する
			TFWDataUtil.writeWorldFile(sheetImageFile, rect2dSheet, sizeX,
					sizeY, landReport);
			appMediator.showReportLastRow();
		}
	}

	/**
	 * 緯度経度座標系から平面直角座標系へ画像ファイル変換
	 * 
	 * @param imageFile 元画像ファイル
	 * @param tfw TFWData
	 * @param rect2dAll 出力図葉の範囲 xy座標系
	 * @param imageSheet 出力先画像
	 * @return 画像に変更があった場合は true
	 */
	private boolean process05(File imageFile, TFWData tfw, Rect2d rect2dAll,
			BufferedImage imageSheet) {

		// 画像ファイルを読み込む
		BufferedImage imageOrg = null;
		try {
			// Each source image is decoded again for every sheet; a failed or unsupported read
			// leaves the sheet unchanged by this image.
			imageOrg = ImageIO.read(imageFile);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		if (imageOrg == null)
			return false;

		// 画像の縦横サイズ
		int orgWidth = imageOrg.getWidth();
		int orgHeight = imageOrg.getHeight();

		// 元画像の緯度経度を求める
		Rect2d rect2dbl = tfw.getWorldRectangle(orgWidth, orgHeight);
		// rect2dbl is the source extent in degrees, X as longitude and Y as latitude, computed
		// from the decoded pixel size.
		Chk.wrt("ImageTransformBlToXy0Action::process05 rect2dbl x "
				+ rect2dbl.minX + " " + rect2dbl.maxX);
		Chk.wrt("ImageTransformBlToXy0Action::process05 rect2dbl y "
				+ rect2dbl.minY + " " + rect2dbl.maxY);

		// 平面直角座標系番号
		int coordSystemNumber = imageTransformBlToXy0Dialog.getCoordSystemNumber();

		// 出力画像ファイルの境界を求める
		int sizeX = imageSheet.getWidth();
		int sizeY = imageSheet.getHeight();
		// sizeX と sizeYの中でのxyの単位あたりの長さ
		// 対象矩形領域の横幅
		double sheetXLength = rect2dAll.maxX - rect2dAll.minX;
		// 必ずしも sizeX は横幅に対応していない
		double sheetXUnit = sheetXLength / (double) sizeX;
		// 対象矩形領域の縦幅
		double sheetYLength = rect2dAll.maxY - rect2dAll.minY;
		// 必ずしも sizeYは縦幅に対応していない
		double sheetYUnit = sheetYLength / (double) sizeY;

		// 画素中心の値
		double xCenter = sheetXUnit / 2d;
		// Sampling uses pixel centres: with sheetXUnit = 0.5 m, column 0 maps to minX + 0.25 and
		// column 1 maps to minX + 0.75.
		double yCenter = sheetYUnit / 2d;

		boolean imageUpdate = false;
		// 計測ダイアログに出力する
		this.measureString1 = imageFile.getName();
		// Progress is counted in columns, with measureCountCurrent advancing once per outer loop.
		this.measureCountAll = sizeX;
		// メインの画素処理ループ
		for (int xx = 0; xx < sizeX; xx++) {
			// 計測ダイアログに出力する
			this.measureCountCurrent = xx;

			// xをx座標値に変換
			double xLocal = rect2dAll.minX + sheetXUnit * (double) xx
					+ xCenter;
			// Rows run downward from maxY because image row 0 is the top edge.
			for (int yy = 0; yy < sizeY; yy++) {

				// yをy座標値に変換（上端から下へ）
				double yLocal = rect2dAll.maxY - sheetYUnit
						* (double) yy - yCenter;
				// 平面直角座標系から緯度経度を計算
				boolean isSuccessful = BL2XY.calcBL(xLocal, yLocal,
						coordSystemNumber);
				// calcBL reports its result through the static fields BL2XY.radianL and radianB,
				// so they are read right after a successful call and before any other calcBL use.
				if (isSuccessful == false)
					continue;

				// 経度を取得
				double longitude = Math.toDegrees(BL2XY.radianL);
				// 緯度を取得
				double latitude = Math.toDegrees(BL2XY.radianB);

				// 緯度経度が原画像の範囲であるか
				if (longitude < rect2dbl.minX || latitude < rect2dbl.minY)
					continue;
				// 緯度経度が原画像の範囲であるか
				if (longitude > rect2dbl.maxX || latitude > rect2dbl.maxY)
					continue;

				// 範囲内での位置
				double xRate = (longitude - rect2dbl.minX)
						/ (rect2dbl.maxX - rect2dbl.minX);
				// Rates run from 0 at the min edge to 1 at the max edge; the latitude rate is
				// flipped below because source rows also start at the top. Example: yRate 0.25 in
				// a 400-row image gives orgY = (int)(400 × 0.75) = 300.
				double yRate = (latitude - rect2dbl.minY)
						/ (rect2dbl.maxY - rect2dbl.minY);

				// 原画像の場所 xyから画素へ
				int orgX = (int) ((double) orgWidth * xRate);
				// 原画像のy は上下が逆なので並び順が違う
				int orgY = (int) ((double) orgHeight * (1d - yRate));
				// An exact hit on maxX or minY gives an index equal to the size, which these
				// bounds checks reject.
				if (orgX < 0 || orgX >= orgWidth)
					continue;
				if (orgY < 0 || orgY >= orgHeight)
					continue;

				// 元の画像の色を読む
				int orgGetval = imageOrg.getRGB(orgX, orgY);
				// 元の画像の透明度を読む
				int orgAlpha = ColorUtil.getAlpha(orgGetval);
				// 原画像が透明な場合は設定しない
				if (orgGetval != 0 && orgAlpha != 0) {
					// 出力先画素に書き込み
					imageSheet.setRGB(xx, yy, orgGetval);

					// 画像に変更があった
					imageUpdate = true;
				}
			}
		}
		Chk.wrt("ImageTransformBlToXy0Action::process05 update="
				+ imageUpdate);
		// Returns true only when at least one pixel was written; a source value of 0 or with alpha
		// 0 is skipped, so it neither overwrites earlier images nor counts as an update.
		return imageUpdate;
	}
}
