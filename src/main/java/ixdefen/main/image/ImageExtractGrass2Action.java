/*
 * Compares each target GeoTIFF tile against every reference tile that overlaps it in world
 * coordinates, and sorts each target pixel by whether its hue falls in the target range, the
 * reference range, both or neither. processDialog gathers and checks the two input folders, and
 * its dialog then supplies every folder, hue bound and shapefile path read later. extractAll
 * builds an optional polygon filter once and passes each target file to extractTarget.
 * extractTarget prepares white output images, runs compareTile once per reference file and saves
 * the results under the target's file name, updating the progress fields along the way.
 */
package ixdefen.main.image;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import ixdefen.check.PolygonChecker;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.tfw.TFWData;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.util.CheckInfo;
import ixdefen.util.ColorUtil;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point2i;

/**
 * 色相が合致する場所の画像を抽出する<br>
 * 対象画像と参照画像はワールド座標を介して対応付ける。<br>
 */
public class ImageExtractGrass2Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/** メニュー表示名 */
	private static final String MENU_NAME = "緑地の増分を抽出";

	/** 背景色 */
	private static final int RGBA_BACK_GROUND = Color.WHITE.getRGB();

	/** 対象と参照で一致 */
	private static final int RGBA_DIFF_SAME = Color.YELLOW.getRGB();

	/** 対象のみ。プラス増分 */
	private static final int RGBA_DIFF_PLUS = Color.GREEN.getRGB();
	
	/** 参照のみ。マイナス増分 */
	private static final int RGBA_DIFF_MINUS = Color.RED.getRGB();

	private static final int POINT_IS_ON_TARGET = 1;
	private static final int POINT_IS_ON_REFER = 2;
	private static final int POINT_IS_ON_BOTH = 1 | 2;

	/**
	 * Created on the first processDialog call and reused after that; extractAll, compareTile and
	 * createPolygonChecker read its values, so processDialog must have run before process00.
	 */
	private ImageExtractGrass2Dialog imageExtractGrass2Dialog;

	/**
	 * コンストラクター
	 * @param in_landMediator
	 */
	public ImageExtractGrass2Action(AppMediator in_landMediator) {
		super(MENU_NAME, in_landMediator);
	}

	/**
	 * Shows the dialog and returns true only when it was confirmed and both the target and the
	 * reference folder exist, are directories and list at least one entry; the output folders and
	 * the shapefile are optional and are not checked here.
	 */
	@Override
	public boolean processDialog() {

		// 進捗選択のインスタンス
		super.measureInitialize();

		// フレームを取得
		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログの作成
		if (imageExtractGrass2Dialog == null) {
			imageExtractGrass2Dialog = new ImageExtractGrass2Dialog(MENU_NAME, appMediator);
			imageExtractGrass2Dialog.initialize();
			imageExtractGrass2Dialog.pack();
			imageExtractGrass2Dialog.setLocationToCenter(landFrame);
		} else {
			// A reused dialog is only re-initialised, so the size and position set on the first
			// call are kept.
			imageExtractGrass2Dialog.initialize();
		}

		// ダイアログを表示
		imageExtractGrass2Dialog.setVisible(true);

		// A cancelled dialog means nothing runs.
		if (imageExtractGrass2Dialog.isOK() == false) {
			return false;
		}

		String openTifTar = imageExtractGrass2Dialog.getOpenTifTar(); // 入力TIFフォルダ

		if (openTifTar == null || openTifTar.length() == 0) {
			appMediator.showWarningDialog("対象の入力フォルダが指定されていません");
			return false;
		}

		File openDirectoryTar = new File(openTifTar);
		if (openDirectoryTar.exists() == false) {
			appMediator.showWarningDialog("フォルダ[" + openTifTar + "]がありません");
			return false;
		}
		if (openDirectoryTar.isDirectory() == false) {
			appMediator.showWarningDialog("フォルダ[" + openTifTar + "]はフォルダではありません");
			return false;
		}
		File[] fileArrayTar = openDirectoryTar.listFiles();
		// listFiles gives null when the directory cannot be read, and any entry counts here;
		// narrowing to TIF files happens later in extractAll.
		if (fileArrayTar == null || fileArrayTar.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + openTifTar + "]にファイルがありません");
			return false;
		}

		String openTifRef = imageExtractGrass2Dialog.getOpenTifRef(); // 参照フォルダ

		if (openTifRef == null || openTifRef.length() == 0) {
			appMediator.showWarningDialog("参照の入力フォルダが指定されていません");
			return false;
		}

		File openDirectoryRef = new File(openTifRef);
		if (openDirectoryRef.exists() == false) {
			appMediator.showWarningDialog("フォルダ[" + openTifRef + "]がありません");
			return false;
		}
		if (openDirectoryRef.isDirectory() == false) {
			appMediator.showWarningDialog("フォルダ[" + openTifRef + "]はフォルダではありません");
			return false;
		}
		File[] fileArrayRef = openDirectoryRef.listFiles();
		if (fileArrayRef == null || fileArrayRef.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + openTifRef + "]にファイルがありません");
			return false;
		}

		return true;

	}

	/**
	 * メイン処理
	 * @param in_checkInfoSource
	 * @param in_checkItem
	 * @param inout_zminmaxChangeWithoutAxis
	 */
	@Override
	public boolean process00(CheckInfo in_checkInfoSource, CheckInfo in_checkItem,
			Rect3d inout_zminmaxChangeWithoutAxis) {

		// 集合抽出の処理
		extractAll(in_checkInfoSource, in_checkItem, inout_zminmaxChangeWithoutAxis);

		// Always reports success, even when extractAll stopped early because a folder gave no TIF
		// list.
		return true;
	}

	/**
	 * 集合抽出の処理
	 * @param in_checkInfoSourceTin
	 * @param in_checkInfoCompare
	 * @param inout_zminmaxChangeWithoutAxis
	 */
	private void extractAll(CheckInfo in_checkInfoSourceTin, CheckInfo in_checkInfoCompare,
			Rect3d inout_zminmaxChangeWithoutAxis) {

		// The z range is fixed at zero; only the plane extent grows, through extractTarget, once
		// per target tile.
		inout_zminmaxChangeWithoutAxis.minZ = 0;
		inout_zminmaxChangeWithoutAxis.maxZ = 0;

		// 入力対象のTIF
		String openTifTar = imageExtractGrass2Dialog.getOpenTifTar();
		File openDirectoryTar = new File(openTifTar);
		// A null list ends the whole run without writing anything.
		File[] tifFileArrayTar = TIFFileUtil.listupTifFiles(openDirectoryTar, landReport);
		if (tifFileArrayTar == null) {
			return;
		}

		// 入力参照のTIF
		String openTifRef = imageExtractGrass2Dialog.getOpenTifRef();
		File openDirectoryRef = new File(openTifRef);
		File[] tifFileArrayRef = TIFFileUtil.listupTifFiles(openDirectoryRef, landReport);
		if (tifFileArrayRef == null) {
			return;
		}

		// 出力対象のTIF
		String saveTifTar = imageExtractGrass2Dialog.getSaveTifTar();// 出力対象のTIFフォルダ
		File saveDirectoryTar = null;
		// An empty or missing output path leaves the directory null, which turns off building and
		// saving that output image in extractTarget.
		if (saveTifTar != null && saveTifTar.length() > 0) {
			saveDirectoryTar = new File(saveTifTar);
		}

		// 出力比較のTIF
		String saveTifDif = imageExtractGrass2Dialog.getSaveTifDif(); // 出力比較のTIFフォルダ
		File saveDirectoryDif = null;
		if (saveTifDif != null && saveTifDif.length() > 0) {
			saveDirectoryDif = new File(saveTifDif);
		}

		landReport.report(Reportable.REPORT, "対象の色相の開始角=" + imageExtractGrass2Dialog.getHueMinTar());
		landReport.report(Reportable.REPORT, "対象の色相の終了角=" + imageExtractGrass2Dialog.getHueMaxTar());
		landReport.report(Reportable.REPORT, "参照の色相の開始角=" + imageExtractGrass2Dialog.getHueMinRef());
		landReport.report(Reportable.REPORT, "参照の色相の終了角=" + imageExtractGrass2Dialog.getHueMaxRef());

		// Built once and shared by every tile pair; null means no area filter.
		PolygonChecker polygonChecker = createPolygonChecker();

		// all work
		measureCountAll = tifFileArrayTar.length;
		// Overall progress counts target files, but compareTile then replaces measureCountAll and
		// measureCountCurrent with the column count of the pair it is working on.
		for (int ii = 0; ii < tifFileArrayTar.length; ++ii) {
			measureCountCurrent = ii;
			measureString0 = (ii + 1) + " / " + tifFileArrayTar.length + " " + tifFileArrayTar[ii].getName();
			extractTarget(tifFileArrayTar[ii], tifFileArrayRef, polygonChecker, saveDirectoryTar, saveDirectoryDif,
					in_checkInfoSourceTin, in_checkInfoCompare, inout_zminmaxChangeWithoutAxis);
		}
	}

	/**
	 * ターゲットのイメージと参照群の色相を比較する
	 * @param in_fileTifTar 対象TIFファイル
	 * @param in_fileTifArrayRef 参照TIF群
	 * @param in_polygonChecker
	 * @param in_saveDirectoryTar
	 * @param in_saveDirectoryDif
	 * @param in_checkInfoTar
	 * @param in_checkInfoRef
	 * @param inout_zminmaxChangeWithoutAxis
	 */
	private void extractTarget(File in_fileTifTar, File[] in_fileTifArrayRef, PolygonChecker in_polygonChecker,
			File in_saveDirectoryTar, File in_saveDirectoryDif, CheckInfo in_checkInfoTar, CheckInfo in_checkInfoRef,
			Rect3d inout_zminmaxChangeWithoutAxis) {

		// 対象のTFWデータを取得する。
		TFWData tfwDataTar = TFWDataUtil.createTfwDataFromTif(in_fileTifTar, landReport);
		// A target without usable world data or image data is skipped and produces no output
		// files.
		if (tfwDataTar == null) {
			return;
		}

		// 画像ファイル（対象）をOpenする。
		BufferedImage bufImageTar = ImageUtil.readImageFile(in_fileTifTar, landReport);
		if (bufImageTar == null) {
			return;
		}

		int widthTar = bufImageTar.getWidth();
		int heightTar = bufImageTar.getHeight();

		BufferedImage bufImageOutTar = null;

		// 出力画像（対象）を準備する。
		if (in_saveDirectoryTar != null) {
			// A new TYPE_INT_RGB image starts black, so it is painted white first; pixels that no
			// reference marks stay white in the saved file.
			bufImageOutTar = new BufferedImage(widthTar, heightTar, BufferedImage.TYPE_INT_RGB);
			for (int yy = 0; yy < heightTar; ++yy) {
				for (int xx = 0; xx < widthTar; ++xx) {
					bufImageOutTar.setRGB(xx, yy, RGBA_BACK_GROUND);
				}
			}
		}

		BufferedImage bufImageOutDif = null;
		// 出力画像（比較）を準備する。
		if (in_saveDirectoryDif != null) {
			// Same white start for the difference image, so pixels never classified read as
			// background.
			bufImageOutDif = new BufferedImage(widthTar, heightTar, BufferedImage.TYPE_INT_RGB);
			for (int yy = 0; yy < heightTar; ++yy) {
				for (int xx = 0; xx < widthTar; ++xx) {
					bufImageOutDif.setRGB(xx, yy, RGBA_BACK_GROUND);
				}
			}
		}

		// 対象の範囲で拡張する。
		inout_zminmaxChangeWithoutAxis.expand(tfwDataTar.getWorldRectangle(widthTar, heightTar));

		// 全参照画像をループする。
		for (int ii = 0; ii < in_fileTifArrayRef.length; ++ii) {

			// Reference files are tried in listing order; compareTile returns early for those
			// whose world rectangle misses the target, and for overlapping ones a later reference
			// overwrites colours an earlier one wrote to the difference image.
			measureString1 = (ii + 1) + " / " + in_fileTifArrayRef.length + " " + in_fileTifTar.getName();

			// 対象と参照で比較する。
			compareTile(in_fileTifTar, bufImageTar, tfwDataTar, in_fileTifArrayRef[ii], in_polygonChecker,
					bufImageOutTar, bufImageOutDif);
		}

		if (in_saveDirectoryTar != null) {
			// 出力画像（対象）を保存する。
			File saveFile = new File(in_saveDirectoryTar, in_fileTifTar.getName());

			// The output keeps the target's file name, so an output folder equal to the input
			// folder replaces the source tile.
			ImageUtil.saveImageFile(bufImageOutTar, saveFile, landReport);
			landReport.report(Reportable.REPORT, "保存 " + saveFile.getAbsolutePath());
			appMediator.showReportLastRow();
		}

		if (in_saveDirectoryDif != null) {
			// 出力画像（比較）を保存する。
			File saveFile = new File(in_saveDirectoryDif, in_fileTifTar.getName());

			ImageUtil.saveImageFile(bufImageOutDif, saveFile, landReport);
			landReport.report(Reportable.REPORT, "保存 " + saveFile.getAbsolutePath());
			appMediator.showReportLastRow();
		}
	}

	/**
	 * 対象画像と一つの参照画像を比較して、出力画像に書き込む。
	 * @param in_fileTifTar 対象TIFファイル
	 * @param bufImageTar 対象画像
	 * @param in_tfwDataTar 対象TFW
	 * @param in_fileTifRef TIFファイル（参照）
	 * @param in_polygonChecker
	 * @param bufImageOutTar 対象が無い場所が白色の画像
	 * @param bufImageOutDif 差分を色分けした画像
	 */
	private void compareTile(File in_fileTifTar, BufferedImage bufImageTar, TFWData in_tfwDataTar,
			File in_fileTifRef, PolygonChecker in_polygonChecker, BufferedImage bufImageOutTar,
			BufferedImage bufImageOutDif) {

		// in_fileTifRefに関するTFWファイルを得る
		TFWData tfwDataRef = TFWDataUtil.createTfwDataFromTif(in_fileTifRef, landReport);
		// A reference without world or image data is skipped for this target only.
		if (tfwDataRef == null) {
			return;
		}

		// 画像ファイル（参照）をOpenする。
		BufferedImage bufImageRef = ImageUtil.readImageFile(in_fileTifRef, landReport);
		if (bufImageRef == null) {
			return;
		}

		int widthTar = bufImageTar.getWidth();
		int heightTar = bufImageTar.getHeight();

		int widthRef = bufImageRef.getWidth();
		int heightRef = bufImageRef.getHeight();

		Rect2d worldRectangleTar = in_tfwDataTar.getWorldRectangle(widthTar, heightTar);
		Rect2d worldRectangleRef = tfwDataRef.getWorldRectangle(widthRef, heightRef);

		// Tiles that do not overlap in world space are rejected before any per-pixel work.
		if (worldRectangleTar.isIntersect(worldRectangleRef) == false) {
			return; // 対象と参照に重なりが無い
		}

		// 色相の範囲
		double hueMinTar = imageExtractGrass2Dialog.getHueMinTar();
		// Hue bounds are read from the dialog once per tile pair rather than once per pixel.
		double hueMaxTar = imageExtractGrass2Dialog.getHueMaxTar();
		double hueMinRef = imageExtractGrass2Dialog.getHueMinRef();
		double hueMaxRef = imageExtractGrass2Dialog.getHueMaxRef();

		// Holders reused for every pixel and filled in place by the TFWDataUtil conversions.
		Point2d point2dWorld = new Point2d();
		Point2i point2iRef = new Point2i();

		measureString1 = in_fileTifTar.getName() + " & " + in_fileTifRef.getName();
		// Progress runs over columns because x is the outer loop.
		measureCountAll = widthTar;
		for (int xTar = 0; xTar < widthTar; ++xTar) {
			measureCountCurrent = xTar;
			for (int yTar = 0; yTar < heightTar; ++yTar) {

				// 色情報をTarget側から取得し変換する
				int rgbPanel = bufImageTar.getRGB(xTar, yTar);
				// rgb2hsv may return null; such a pixel is treated as outside the target hue range
				// in the branches below.
				double[] hsv = ColorUtil.rgb2hsv(rgbPanel);

				// ワールド座標に変換する
				if (!TFWDataUtil.getWorldCoordinate(xTar, yTar, widthTar, heightTar, worldRectangleTar, point2dWorld)) {
					// Target pixels that getWorldCoordinate rejects are left untouched in both
					// outputs.
					continue; // 取得範囲以外
				}
				// With a polygon filter, only pixels whose world point lies inside one of the
				// shapefile polygons are compared.
				if (in_polygonChecker != null && in_polygonChecker.getPolygonByPoint(point2dWorld.x, point2dWorld.y, false) == null) {
					continue; // 緑地範囲以外
				}

				// 画像座標に変換する
				if (!TFWDataUtil.getDotCoordinate(point2dWorld.x, point2dWorld.y, widthRef, heightRef,
						worldRectangleRef, point2iRef)) {
					// Points outside the reference image are skipped, so those pixels keep
					// whatever an earlier reference wrote.
					continue; // 取得範囲以外
				}
				// getDotCoordinate accepts only pixels inside the reference image, so getRGB below
				// stays in range.

				// 色情報を参照側から取得し変換する
				int rgbRef = bufImageRef.getRGB(point2iRef.x, point2iRef.y);
				double[] hsvRef = ColorUtil.rgb2hsv(rgbRef);

				// 両面とも色が取れた場合
				if (hsv != null && hsvRef != null) {
					double hTar = hsv[0]; // 対象の色相
					double hRef = hsvRef[0]; // 参照の色相を取得する

					// Both bounds are inclusive and compared directly, with no wrap past the end
					// of the hue scale. Example with target and reference ranges both 60..180:
					// target hue 120 with reference hue 30 gives plus (green, original pixel
					// copied); 30 with 120 gives minus (red); 120 with 120 gives yellow; 30 with
					// 30 writes nothing.
					if (hueMinTar <= hTar && hTar <= hueMaxTar) {
						if (hueMinRef <= hRef && hRef <= hueMaxRef) {
							// 一致
							if (bufImageOutDif != null) {
								// A match marks only the difference image; the target output keeps
								// what it had, including an original pixel copied for an earlier
								// reference.
								bufImageOutDif.setRGB(xTar, yTar, RGBA_DIFF_SAME);
							}
						} else {
							// プラス増分
							if (bufImageOutTar != null) {
								// 元画像
								bufImageOutTar.setRGB(xTar, yTar, rgbPanel);
							}
							// The target output gets the source colour only in the plus case, so
							// it shows just the newly matching areas on white.
							if (bufImageOutDif != null) {
								bufImageOutDif.setRGB(xTar, yTar, RGBA_DIFF_PLUS);
							}
						}
					} else {
						if (hueMinRef <= hRef && hRef <= hueMaxRef) {
							// マイナス増分
							if (bufImageOutDif != null) {
								// Minus is recorded only in the difference image; the target
								// output has nothing to copy here.
								bufImageOutDif.setRGB(xTar, yTar, RGBA_DIFF_MINUS);
							}
						}
					}
				}
				// 対象のみ色が取れた場合
				else if (hsv != null) {
					double hTar = hsv[0]; // 対象の色相

					// A reference pixel without HSV values is handled like one outside the
					// reference range, so an in-range target hue counts as plus.
					if (hueMinTar <= hTar && hTar <= hueMaxTar) {
						// 対象のみ緑色の場合、プラス増分
						if (bufImageOutTar != null) {
							// 元画像
							bufImageOutTar.setRGB(xTar, yTar, rgbPanel);
						}
						if (bufImageOutDif != null) {
							bufImageOutDif.setRGB(xTar, yTar, RGBA_DIFF_PLUS);
						}
					}
				}
				// 参照のみ色が取れた場合
				else if (hsvRef != null) {
					double hRef = hsvRef[0]; // 参照の色相

					// Likewise, a target pixel without HSV values next to an in-range reference
					// hue counts as minus.
					if (hueMinRef <= hRef && hRef <= hueMaxRef) {
						// 参照のみ緑色の場合、マイナス増分
						if (bufImageOutDif != null) {
							bufImageOutDif.setRGB(xTar, yTar, RGBA_DIFF_MINUS);
						}
					}
				}
			}
		}

	}

	/**
	 * 未実装の処理
	 * @param in_hMin
	 * @param in_hMax
	 */
	private void process04(double in_hMin, double in_hMax) {
	}

	/**
	 * 緑地範囲を準備する
	 * @return 多角形判定クラス。ポリゴンが無い場合はnull
	 */
	private PolygonChecker createPolygonChecker() {

		// No shapefile path means no polygon filter, and compareTile then compares every mapped
		// pixel.
		String openShp = imageExtractGrass2Dialog.getOpenShp();
		if (openShp == null || openShp.length() == 0) {
			return null;
		}

		File openFile = new File(openShp);

		// A missing file only warns; the run continues without the filter.
		if (openFile.exists() == false) {
			appMediator.showWarningDialog(MENU_NAME, openFile.getAbsolutePath() + "がありません");
			return null;
		}

		boolean asyncRead = false;

		// 読込
		SHPData openShpData = SHPReadAction.readShpFile(openFile, null, asyncRead, appMediator);
		// Only live records are used; a null array warns and turns the filter off.
		SHPRecord[] openRecordArrayAlive = openShpData.getRecordArrayAlive();
		if (openRecordArrayAlive == null) {
			appMediator.showWarningDialog(MENU_NAME, openShpData.getFileName() + "にレコードがありません");
			return null;
		}

		// 対象の範囲を取得する
		Rect2d shpRect2d = (Rect2d) openShpData.getFileRect().clone();

		// 多角形判定クラスを準備
		PolygonChecker polygonChecker = new PolygonChecker(shpRect2d, openRecordArrayAlive.length);

		// 全ポリゴンを追加
		int countPolygon = 0;
		// A record can yield several outer rings; each is tagged with its record through
		// setTemporary before being added.
		for (int recordIndex = 0; recordIndex < openRecordArrayAlive.length; ++recordIndex) {
			PolygonOutside[] polygonArrayOutside = openRecordArrayAlive[recordIndex].createPolygonOutside();
			if (polygonArrayOutside == null) {
				// Records that yield no outer ring add nothing.
				continue;
			}

			for (int i = 0; i < polygonArrayOutside.length; ++i) {
				// 外周を取得する
				polygonArrayOutside[i].setTemporary(openRecordArrayAlive[recordIndex]);
				polygonChecker.addPolygon(polygonArrayOutside[i]);

				// 追加したポリゴンを数える
				++countPolygon;
			}
		}

		// When no record gave a ring, null is returned instead of an empty checker, so the filter
		// is off.
		if (countPolygon == 0) {
			return null;
		}

		return polygonChecker;
	}

}
