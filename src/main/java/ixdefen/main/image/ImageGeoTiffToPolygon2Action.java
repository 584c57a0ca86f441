/*
 * Compares a past and a present GeoTIFF tile pixel by pixel and turns pixels whose past color is
 * one of five target classes, but whose present color is not, into output. processDialog collects
 * settings through a dialog that is kept and reused. process00 then runs a fixed chain from
 * process01 to process05: the steps read dialog values, check folders, pair tiles by name and pass
 * each pair on. process05 can paint changed pixels into transparent PNGs with world files and mark
 * them in a grid, and processSaveShp writes the grid's outlines as a shapefile with ID and AREA
 * fields. The dialog field and the inherited hasLicense flag are shared state that these steps
 * read.
 */
package ixdefen.main.image;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;

import ixdefen.file.image.ImageData;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.file.tif.TIFUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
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

/**
 * 過去と現在のGeoTIFF画像を比較し、過去は森林で現在は森林でないピクセルからポリゴンを作成
 * 背景は透過した白とする
 */
public class ImageGeoTiffToPolygon2Action extends WelraTroAction {

	/** Serial version UID */
	private static final long serialVersionUID = 1L;

	/** 機能の名前 */
	public static final String MENU_NAME = "TIFF(画像)からポリゴン作成(ALOS)2";

	/**
	 * Each color is an exact 32-bit ARGB value compared against getRGB results in process05, so a
	 * pixel that differs in any channel, alpha included, matches no case and goes to the default
	 * branch.
	 */
	private static final int COLOR_00_水域 = 0xff000064;

	private static final int COLOR_01_人工構造物 = 0xffff0000;
	
	private static final int COLOR_02_水田 = 0xff0080ff;
	
	private static final int COLOR_03_畑 = 0xffffc1bf;

	private static final int COLOR_04_草地 = 0xffffff00;

	/**
	 * Only COLOR_05 to COLOR_08 and COLOR_10 set the target flag in the two switches of process05;
	 * every other listed color leaves it false.
	 */
	private static final int COLOR_05_落葉広葉樹 = 0xff80ff00;
	
	private static final int COLOR_06_落葉針葉樹 = 0xff00ff80;

	private static final int COLOR_07_常緑広葉樹 = 0xff56ac00;

	private static final int COLOR_08_常緑針葉樹 = 0xff00ac56;

	private static final int COLOR_09_裸地 = 0xff806400;

	private static final int COLOR_10_竹林 = 0xffd9f005;
	
	private static final int COLOR_11_ソーラーパネル = 0xffa12977;
	
	
	/**
	 * The top alpha byte is zero, so on a TYPE_INT_ARGB canvas this value makes every pixel not
	 * painted later fully transparent.
	 */
	private static final int ARGB_BACKGROUND_WHITEE = 0x00ffffff;
	
	/**
	 * Written into each marked grid cell and passed again when outlines are built, so both uses
	 * get the same constant.
	 */
	private static final double ELEVATION_ZERO = 0;
	
	/**
	 * DBF field name; processSaveShp also sets this field through the literal "ID", so the
	 * constant and that literal must stay equal.
	 */
	private static final String FIELD_NAME_ID = "ID";
	
	private static final String FIELD_NAME_AREA = "AREA";
		
	/** 小数点以下1桁 */
	private static final int DECIMAL_PLACE_1 = 1;
	

	/** 画像からポリゴンを作成ダイアログ */
	private ImageGeoTiffToPolygon2Dialog imageGeoTiffToPolygon2Dialog;

	/** コンストラクタ */
	public ImageGeoTiffToPolygon2Action(final boolean fromFrame, final AppMediator appMediator) {
		super(MENU_NAME, fromFrame, appMediator);
	}

	/**
	 * ライセンスを確認してダイアログを表示
	 */
	@Override
	public boolean processDialog() {
		
		// Either check can only raise hasLicense to true; neither branch here sets it back to
		// false.
		if (OptOpt.option_aratani_co_jp_20231106()) {
			hasLicense = true;
		}
		
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		
		if (hasLicense) {
			// ライセンスはOK
		} else {
			// Without a license the user may still go on after confirming; declining ends the
			// action before the dialog is shown.
			if (!appMediator.showConfirmDialog(menuName, "ライセンスが設定されていないので、一部の情報を改変します")) {
				return false;
			}
		}
		LandFrame landFrame = this.appMediator.getLandFrame();
		// The dialog is built, packed and centered on the frame only once and then reused; later
		// calls only run initialize again before showing it.
		if (this.imageGeoTiffToPolygon2Dialog == null) {
			this.imageGeoTiffToPolygon2Dialog = new ImageGeoTiffToPolygon2Dialog(menuName, appMediator);
			this.imageGeoTiffToPolygon2Dialog.initialize();
			this.imageGeoTiffToPolygon2Dialog.pack();
			this.imageGeoTiffToPolygon2Dialog.setLocationToCenter(landFrame);
		} else {
			this.imageGeoTiffToPolygon2Dialog.initialize();
		}
		this.imageGeoTiffToPolygon2Dialog.setVisible(true);
		// A false result tells the caller that the dialog was not confirmed with OK.
		if (!this.imageGeoTiffToPolygon2Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * 処理00
	 * 
	 * @param checkInfo1
	 * @param checkInfo2
	 * @param rect3d
	 */
	@Override
	public boolean process00(final CheckInfo checkInfo1, final CheckInfo checkInfo2, final Rect3d rect3d) {

		// 処理を行う
		process01(checkInfo1, checkInfo2, rect3d);
		// Always returns true; problems inside the chain are reported through landReport and the
		// error log rather than through this result.
		return true;
	}

	/**
	 * 処理01
	 * 
	 * @param checkInfo1
	 * @param checkInfo2
	 * @param rect3d
	 */
	private void process01(final CheckInfo checkInfo1, final CheckInfo checkInfo2, final Rect3d rect3d) {

		// Only a warning; processing goes on, and the missing license is passed to the shapefile
		// writer as the trial flag in processSaveShp.
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		
		// 次の処理へ
		process02(checkInfo1, checkInfo2, rect3d);
	}
	
	/**
	 * 処理02
	 * 
	 * @param checkInfo1
	 * @param checkInfo2
	 * @param rect3d
	 */
	private void process02(final CheckInfo checkInfo1, final CheckInfo checkInfo2, final Rect3d rect3d) {

		// Read here only for the report; processSaveShp reads the number from the dialog again
		// when it computes areas.
		final int coordSystemNumber = imageGeoTiffToPolygon2Dialog.getCoordSystemNumber();
		landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + coordSystemNumber);

		// Also reported only; process05 asks the dialog again before it removes lone dots.
		final boolean isRemoveAlone = imageGeoTiffToPolygon2Dialog.isRemoveAlone();
		landReport.report(Reportable.REPORT, "単独のドットは除く = " + isRemoveAlone);

		// 次の処理へ
		process03(checkInfo1, checkInfo2, rect3d);
	}

	/**
	 * 処理03
	 * 
	 * @param checkInfo1
	 * @param checkInfo2
	 * @param rect3d
	 */
	private void process03(final CheckInfo checkInfo1, final CheckInfo checkInfo2, final Rect3d rect3d) {
		
		// Both input folders are required: a missing path or a folder without TIFF files ends the
		// run with no output.
		String inputFolderOld = imageGeoTiffToPolygon2Dialog.getOpenTifPast();
		if (inputFolderOld == null || inputFolderOld.length() == 0) {
			landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
			return;
		}
		File[] arrayFileOld = TIFFileUtil.listupTifFiles(new File(inputFolderOld), landReport);
		if (arrayFileOld == null || arrayFileOld.length == 0) {
			return;
		}
		String inputFolderNew = imageGeoTiffToPolygon2Dialog.getOpenTifPresent();
		if (inputFolderNew == null || inputFolderNew.length() == 0) {
			landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
			return;
		}
		File[] arrayFileNew = TIFFileUtil.listupTifFiles(new File(inputFolderNew), landReport);
		if (arrayFileNew == null || arrayFileNew.length == 0) {
			return;
		}
		// Each of the three output folders is optional: an empty path leaves its File null, which
		// switches that output off later, while a path that does not exist stops the run.
		String outputFolderOld = imageGeoTiffToPolygon2Dialog.getSavePngPast();
		File folderOutOldPng = null;
		if (outputFolderOld != null && outputFolderOld.length() > 0) {
			folderOutOldPng = new File(outputFolderOld);
			if (!folderOutOldPng.exists()) {
				landReport.report(Reportable.WARNING, "フォルダ「" + folderOutOldPng.getAbsolutePath() + "」がありません");
				return;
			}
		}
		String outputFolderNew = imageGeoTiffToPolygon2Dialog.getSavePngPresent();
		File folderOutNewPng = null;
		if (outputFolderNew != null && outputFolderNew.length() > 0) {
			folderOutNewPng = new File(outputFolderNew);
			if (!folderOutNewPng.exists()) {
				landReport.report(Reportable.WARNING, "フォルダ「" + folderOutNewPng.getAbsolutePath() + "」がありません");
				return;
			}
		}
		String outputFolderSHP = imageGeoTiffToPolygon2Dialog.getSaveShp();
		File folderOutSHP = null;
		if (outputFolderSHP != null && outputFolderSHP.length() > 0) {
			folderOutSHP = new File(outputFolderSHP);
			if (!folderOutSHP.exists()) {
				landReport.report(Reportable.WARNING, "フォルダ「" + folderOutSHP.getAbsolutePath() + "」がありません");
				return;
			}
		}

		// 次の処理へ
		process04(arrayFileOld, arrayFileNew, folderOutOldPng, folderOutNewPng, folderOutSHP);
	}

	/**
	 * 処理04
	 * 
	 * @param arrayFileOld
	 * @param arrayFileNew
	 * @param folderOutOldPng
	 * @param folderOutNewPng
	 * @param folderOutSHP
	 */
	private void process04(final File[] arrayFileOld, final File[] arrayFileNew, final File folderOutOldPng, final File folderOutNewPng, final File folderOutSHP) {

		// 対象ファイルの数だけループ
		for (int index = 0; index < arrayFileOld.length; index++) {

			// 経過
			this.measureString0 = (index + 1) + "/" + arrayFileOld.length + " " + arrayFileOld[index].getName();

			// Pairs tiles by name ignoring case; an old tile with no present tile of that name is
			// skipped without a report, and the loop stops at the first match.
			String fileNameOld = arrayFileOld[index].getName();
			for (int indexNew = 0; indexNew < arrayFileNew.length; indexNew++) {
				String fileNameNew = arrayFileNew[indexNew].getName();
				if (fileNameNew.compareToIgnoreCase(fileNameOld) == 0) {
					process05(arrayFileOld[index], arrayFileNew[indexNew], folderOutOldPng, folderOutNewPng, folderOutSHP);
	
					// Each pair holds two decoded images, up to two ARGB canvases and a grid, so
					// memory is requested back and the status updated before the next pair.
					appMediator.showReportLastRow();
					// GC
					System.gc();
					appMediator.updateMemoryStatus();
					break;
				}
			}
			// キャンセル
			if (measureCanceled) {
				// Cancellation is checked only between old tiles, so a pair already inside
				// process05 runs to its end first.
				break;
			}
		}
		// 経過
		this.appMediator.updateMemoryStatus();
		// キャンセル
		if (measureCanceled) {
			landReport.report(Reportable.WARNING, "処理を中断したので、全てのデータがファイルに保存されていません");
		}
	}
	
	/**
	 * 処理05
	 * 
	 * @param fileOldTiff
	 * @param fileNewTiff
	 * @param folderOutOldPng
	 * @param folderOutNewPng
	 * @param folderOutSHP
	 */
	private void process05(final File fileOldTiff, final File fileNewTiff, final File folderOutOldPng, final File folderOutNewPng, final File folderOutSHP) {
		
		Chk.wrt("ImageGeoTiffToPolygon2Action::process04 called " + fileOldTiff.getAbsolutePath());
		Chk.wrt("ImageGeoTiffToPolygon2Action::process04 called " + fileNewTiff.getAbsolutePath());

		// Both tiles must report world extents, and the extents must match under Rect2d.isSame,
		// because all later pixel sizes and grid bounds come from the past extent alone.
		Rect2d rect2dImageOld = TIFUtil.getWorldRectangle(fileOldTiff);
		if (rect2dImageOld == null) {
			landReport.report(Reportable.WARNING, fileOldTiff.getAbsolutePath() + "　GeoTiffの範囲が取得できません");
			return;
		}
		Chk.wrt("ImageGeoTiffToPolygon2Action::process05 rect2dImagePast.minX = " + rect2dImageOld.minX);
		Chk.wrt("ImageGeoTiffToPolygon2Action::process05 rect2dImagePast.maxX = " + rect2dImageOld.maxX);
		Chk.wrt("ImageGeoTiffToPolygon2Action::process05 rect2dImagePast.minY = " + rect2dImageOld.minY);
		Chk.wrt("ImageGeoTiffToPolygon2Action::process05 rect2dImagePast.maxY = " + rect2dImageOld.maxY);
		
		Rect2d rect2dImageNew = TIFUtil.getWorldRectangle(fileNewTiff);
		if (rect2dImageNew == null) {
			landReport.report(Reportable.WARNING, fileNewTiff.getAbsolutePath() + "　GeoTiffの範囲が取得できません");
			return;
		}
		if (!rect2dImageNew.isSame(rect2dImageOld, false)) {
			landReport.report(Reportable.WARNING, fileOldTiff.getAbsolutePath() + "　GeoTiffの範囲が過去と現在で異なります");
			return;
		}
		
		AffineTransform transform = null;
		
		// 画像
		ImageData imageDataOpenPast = new ImageData(fileOldTiff.getAbsolutePath(), fileOldTiff.getName(), rect2dImageOld, transform, true, 0);
		boolean success = imageDataOpenPast.loadImage(true);
		if (success == false) {
			ErrorLog.println("ImageGeoTiffToPolygon2Action::process04 fail load " + fileOldTiff.getAbsolutePath());
			return;
		}
		Chk.wrt("ImageGeoTiffToPolygon2Action::process05 pass one " + fileOldTiff.getAbsolutePath());
		
		BufferedImage bufferedImageOpenPast = imageDataOpenPast.getBufferedImage();
		if (bufferedImageOpenPast == null) {
			ErrorLog.println("ImageGeoTiffToPolygon2Action::process04 null bufferedImageOpenPast " + fileOldTiff.getAbsolutePath());
			return;
		}
		
		// 画像
		ImageData imageDataPresent = new ImageData(fileNewTiff.getAbsolutePath(), fileNewTiff.getName(), rect2dImageNew, transform, true, 0);
		success = imageDataPresent.loadImage(true);
		if (success == false) {
			ErrorLog.println("ImageGeoTiffToPolygon2Action::process04 fail load " + fileNewTiff.getAbsolutePath());
			return;
		}
		Chk.wrt("ImageGeoTiffToPolygon2Action::process05 pass one " + fileNewTiff.getAbsolutePath());
		
		BufferedImage bufferedImagePresent = imageDataPresent.getBufferedImage();
		if (bufferedImagePresent == null) {
			ErrorLog.println("ImageGeoTiffToPolygon2Action::process04 null bufferedImagePresent " + fileNewTiff.getAbsolutePath());
			return;
		}
		
		int widthPixel = bufferedImageOpenPast.getWidth();
		int heightPixel = bufferedImageOpenPast.getHeight();
		int widthPixelNew = bufferedImagePresent.getWidth();
		int heightPixelNew = bufferedImagePresent.getHeight();
		landReport.reportOpen(
				fileOldTiff,
				"幅=" + widthPixel + "高さ=" + heightPixel);

		landReport.reportOpen(
				fileNewTiff,
				"幅=" + widthPixelNew + "高さ=" + heightPixelNew);

		// Pixel sizes must match as well, since every position is read from both images with the
		// same indexes.
		if (widthPixelNew != widthPixel || heightPixelNew != heightPixel) {
			landReport.report(Reportable.WARNING, fileOldTiff.getAbsolutePath() + "　GeoTiffの画像サイズが過去と現在で異なります");
			return;
		}

		// Canvases exist only when their folder is set; every pixel starts transparent and only
		// changed pixels are painted afterwards.
		BufferedImage bufferedImagePngOld = null;
		if (folderOutOldPng != null) {
			bufferedImagePngOld = new BufferedImage(widthPixel, heightPixel, BufferedImage.TYPE_INT_ARGB); // 透過
			for (int iy = 0; iy < heightPixel; iy++) {
				for (int ix = 0; ix < widthPixel; ix++) {
					bufferedImagePngOld.setRGB(ix, iy, ARGB_BACKGROUND_WHITEE);
				}
			}
		}

		BufferedImage bufferedImagePngNew = null;
		if (folderOutNewPng != null) {
			bufferedImagePngNew = new BufferedImage(widthPixelNew, heightPixelNew, BufferedImage.TYPE_INT_ARGB); // 透過
			for (int iy = 0; iy < heightPixelNew; iy++) {
				for (int ix = 0; ix < widthPixelNew; ix++) {
					bufferedImagePngNew.setRGB(ix, iy, ARGB_BACKGROUND_WHITEE);
				}
			}
		}

		// 1ピクセルの大きさ
		double pixelWidth = (rect2dImageOld.maxX - rect2dImageOld.minX) / widthPixel;
		// Example: an extent 1000 wide over 500 columns gives pixelWidth 2, and minX then moves 1
		// inward so that grid points sit on pixel centers.
		double pixelHeight = (rect2dImageOld.maxY - rect2dImageOld.minY) / heightPixel;

		// 画像の中心が格子座標
		double minX = rect2dImageOld.minX + (pixelWidth / 2);
		double maxX = rect2dImageOld.maxX - (pixelWidth / 2);

		double minY = rect2dImageOld.minY + (pixelHeight / 2);
		double maxY = rect2dImageOld.maxY - (pixelHeight / 2);

		// The grid is built only when a shapefile folder is set; its constructor takes the Y
		// bounds before the X bounds and the cell height before the width.
		RectGridBL rectGridBL = null;
		if (folderOutSHP != null) {
			Chk.wrt("ImageGeoTiffToPolygon2Action::process05 before RectGridBL");
			rectGridBL = new RectGridBL(minY, minX, maxY, maxX, pixelHeight,
					pixelWidth);
			Chk.wrt("ImageGeoTiffToPolygon2Action::process05 after RectGridBL");
	
			// 経過
			this.appMediator.updateMemoryStatus();
		}
		
		// 画像を反転
		int count = 0;
		// iy counts grid rows while iyReverse reads image rows from the last one back: with
		// heightPixel 100, grid row 0 takes image row 99 and grid row 99 takes image row 0. The
		// PNGs are painted at iyReverse, so they keep the source orientation.
		for (int iy = 0, iyReverse = heightPixel - 1; iy < heightPixel; iy++, iyReverse--) {
			for (int ix = 0; ix < widthPixel; ix++) {
				
				// 過去
				boolean isTargetOpen = false;
				int rgbPast = bufferedImageOpenPast.getRGB(ix, iyReverse);
				switch(rgbPast) {
				case COLOR_00_水域:
					break;
					
				case COLOR_01_人工構造物:
					break;
					
				case COLOR_02_水田:
					break;
					
				case COLOR_03_畑:
					break;
					
				case COLOR_04_草地:
					break;
					
				case COLOR_05_落葉広葉樹:
					isTargetOpen = true;
					break;
					
				case COLOR_06_落葉針葉樹:
					isTargetOpen = true;
					break;
					
				case COLOR_07_常緑広葉樹:
					isTargetOpen = true;
					break;
					
				case COLOR_08_常緑針葉樹:
					isTargetOpen = true;
					break;
					
				case COLOR_09_裸地:
					break;
					
				case COLOR_10_竹林:
					isTargetOpen = true;
					break;

				case COLOR_11_ソーラーパネル:
					break;
									
				// Unlisted colors are logged and treated as not target, so such a past pixel is
				// never counted.
				default:
					Chk.wrt("ImageGeoTiffToPolygon2Action::process05 unknown rgbPast = " + rgbPast + " " + new Color(rgbPast).toString());
					break;
				}

				// Only past target pixels reach the second check, so the present image is read
				// just for those.
				if (isTargetOpen) {
					
					boolean isTargetNew = false;
					
					// 新しい年として再度、色をチェック
	
					int rgbNew = bufferedImagePresent.getRGB(ix, iyReverse);
					switch(rgbNew) {
					case COLOR_00_水域:
						break;
						
					case COLOR_01_人工構造物:
						break;
						
					case COLOR_02_水田:
						break;
						
					case COLOR_03_畑:
						break;
						
					case COLOR_04_草地:
						break;
						
					case COLOR_05_落葉広葉樹:
						isTargetNew = true;
						break;
						
					case COLOR_06_落葉針葉樹:
						isTargetNew = true;
						break;
						
					case COLOR_07_常緑広葉樹:
						isTargetNew = true;
						break;
						
					case COLOR_08_常緑針葉樹:
						isTargetNew = true;
						break;
						
					case COLOR_09_裸地:
						break;
						
					case COLOR_10_竹林:
						isTargetNew = true;
						break;
					
					case COLOR_11_ソーラーパネル:
						break;
							
					// An unlisted present color also leaves isTargetNew false, so a past target
					// pixel with an unknown present color counts as changed.
					default:
						Chk.wrt("ImageGeoTiffToPolygon2Action::process05 unknown rgbPresent = " + rgbNew + " " + new Color(rgbNew).toString());
						break;
					}
					
					// 過去は対象だが新しい年では対象ではない
					if (!isTargetNew) {
						// 画素
						if (bufferedImagePngOld != null) {
							// Both canvases take each image's own color at the changed position,
							// so each PNG shows the class that pixel had in its year.
							bufferedImagePngOld.setRGB(ix, iyReverse, rgbPast);
						}
						
						if (bufferedImagePngNew != null) {
							bufferedImagePngNew.setRGB(ix, iyReverse, rgbNew);
						}
	
						if (rectGridBL != null) {
							// The grid is indexed by iy, the flipped row, while the images are
							// indexed by iyReverse.
							rectGridBL.setZ(iy, ix, ELEVATION_ZERO);
						}
						count++;
					}
				}
			}
		}
		Chk.wrt("ImageGeoTiffToPolygon2Action::process05 count = " + Fmt.insertComma(count));
		// With no changed pixel nothing is written for this pair, neither PNGs nor shapefile.
		if (count == 0) {
			landReport.report(Reportable.ATTENTION, fileOldTiff.getAbsolutePath() + " 注目している色のピクセルがありません");
			return;
		}

		landReport.report(Reportable.REPORT, "該当するピクセル数 = " + Fmt.insertComma(count));
		appMediator.showReportLastRow();

		// 経過
		this.appMediator.updateMemoryStatus();
		
		// Output names reuse the past tile's base name, which equals the present tile's name up to
		// case.
		String fileBody = StringUtil.getBodyName(fileOldTiff.getName());
		
		// PNG
		if (folderOutOldPng != null && bufferedImagePngOld != null) {
			File fileOutOldPng = new File(folderOutOldPng, fileBody + ".png");
			boolean isSuccess = ImageUtil.saveImageFile(bufferedImagePngOld, fileOutOldPng, landReport);
			if (isSuccess) {
				// The world file is written only when the PNG was saved, from the same extent and
				// pixel count as the source tile.
				TFWDataUtil.writeWorldFile(fileOutOldPng, rect2dImageOld, widthPixel, heightPixel, landReport);
			}
			appMediator.showReportLastRow();
		}
		
		// PNG
		if (folderOutNewPng != null && bufferedImagePngNew != null) {
			File fileOutNewPng = new File(folderOutNewPng, fileBody + ".png");
			boolean isSuccess = ImageUtil.saveImageFile(bufferedImagePngNew, fileOutNewPng, landReport);
			if (isSuccess) {
				TFWDataUtil.writeWorldFile(fileOutNewPng, rect2dImageNew, widthPixelNew, heightPixelNew, landReport);
			}
			appMediator.showReportLastRow();
		}

		// Without a shapefile folder the pair ends after the PNGs.
		if (rectGridBL == null) {
			return;
		}
		
		// Lone-dot removal changes only the grid and runs after the PNGs are saved, so the PNGs
		// still show those pixels.
		if (imageGeoTiffToPolygon2Dialog.isRemoveAlone()) {
			int countRemove = rectGridBL.processRemveAlone();
			Chk.wrt("ImageGeoTiffToPolygon2Action::process05 countRemove = " + Fmt.insertComma(countRemove));
			landReport.report(Reportable.REPORT, "単独のドットは除く、削除したドットの数 = " + Fmt.insertComma(countRemove));
			appMediator.showReportLastRow();
		}
		
		PolygonOutside[] polygonOutside = rectGridBL.createPolygonOutsideForPeriphery(ELEVATION_ZERO, appMediator);
		// A null result ends the pair without a shapefile.
		if (polygonOutside == null) {
			return;
		}
		Chk.wrt("ImageGeoTiffToPolygon2Action::process05 polygonOutside.length = " + Fmt.insertComma(polygonOutside.length));

		// 面積の大きい順にソート
		PolygonOutsideUtil.sortFromLagetArea(polygonOutside);
		
		// Always true at this point, since a grid exists only when a shapefile folder was set.
		if (folderOutSHP != null) {
			// SHP
			File fileOutSHP = new File(folderOutSHP, fileBody + ".shp");
			this.processSaveShp(polygonOutside, fileOutSHP);
		}
	}
	
	/**
	 * ポリゴンをshpファイルに保存
	 * 
	 * @param polygonOutside
	 * @param fileSaveShp
	 */
	private void processSaveShp(final PolygonOutside[] polygonOutside, final File fileSaveShp) {
		
		Chk.wrt("ImageGeoTiffToPolygon2Action::)processSaveShp polygonOutside.length = " + Fmt.insertComma(polygonOutside.length));
		Chk.wrt("ImageGeoTiffToPolygon2Action::)processSaveShp fileSaveShp = " + fileSaveShp.getAbsolutePath());

		int coordSystemNumber = imageGeoTiffToPolygon2Dialog.getCoordSystemNumber();
		
		// 属性
		String[] arrayFieldName = new String[2];
		char[] arrayFieldType = new char[2];
		int[] arrayFieldLength = new int[2];
		int[] arrayFieldDecimalCount = new int[2];
		int[] arrayFieldReserved1 = new int[2];
		int[] arrayFieldReserved2 = new int[2];
		int index = 0;
		// Two numeric DBF fields: ID with width 9 and no decimals, and AREA with width 13 and one
		// decimal.
		arrayFieldName[index] = FIELD_NAME_ID;
		arrayFieldType[index] = 'N';
		arrayFieldLength[index] = 9;
		arrayFieldDecimalCount[index] = 0;
		arrayFieldReserved1[index] = 0;
		arrayFieldReserved2[index] = 0;
		index++;
		arrayFieldName[index] = FIELD_NAME_AREA;
		arrayFieldType[index] = 'N';
		arrayFieldLength[index] = 13;
		arrayFieldDecimalCount[index] = DECIMAL_PLACE_1;
		arrayFieldReserved1[index] = 0;
		arrayFieldReserved2[index] = 0;

		// shpデータを初期化(ポリゴン)
		SHPData shpData = new SHPData(5, fileSaveShp.getName(), fileSaveShp.getAbsolutePath(), arrayFieldName,
				arrayFieldType, arrayFieldLength, arrayFieldDecimalCount, arrayFieldReserved1, arrayFieldReserved2,
				landReport);
		// 編集可能にする
		shpData.setEditable();

		// ポリゴンを追加していく
		for (int i = 0; i < polygonOutside.length; i++) {

			// 新規レコードを作成
			SHPRecord record = shpData.createNewRecord();
			// 属性を追加
			record.setAttributeInt("ID", i + 1);
			
			// 座標系を変換
			PolygonOutside polygonOutsideWrk = (PolygonOutside)(polygonOutside[i].clone());
			// IDs start at 1 in the order left by the area sort in process05. The clone is
			// converted with the dialog's coordinate system number and used only for AREA; the
			// record geometry below takes the unconverted polygon, so the shape keeps the grid's
			// coordinates.
			polygonOutsideWrk.transformBL2XY(coordSystemNumber, landReport);

			// AREA is the 2D area of the converted copy, and the field definition limits it to one
			// decimal.
			record.setAttributeDouble(FIELD_NAME_AREA, polygonOutsideWrk.getArea2D());
			
			// ポリゴンをレコードに追加
			SHPRecordUtil.addPolygonOutside(record, polygonOutside[i]);
			// レコードを追加
			shpData.addRecord(record);
		}
		
		// ライセンスがなければトライアル版
		boolean isTrial = !hasLicense;
		
		// shpファイル一式を書き込む
		boolean result = SHPWriteUtil.writeShpFile(shpData, fileSaveShp, landReport, "レコード数=" + Fmt.insertComma(polygonOutside.length), isTrial);
		// The projection file is written only after the shapefile set is written successfully; a
		// failure leaves no .prj beside it.
		if (result) {
			// prjファイル(JGD2011)をつくる
			PRJWriter.writePrjFileJgd2011(fileSaveShp.getAbsolutePath(), landReport);
			appMediator.showReportLastRow();
		}
	}
}
