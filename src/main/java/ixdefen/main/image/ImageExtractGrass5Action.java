/*
 * Extracts green areas from a folder of georeferenced TIF images by copying each pixel whose hue
 * lies in a dialog-chosen range into an output image, optionally keeping only pixels where the
 * DSM-minus-DEM height from LEM elevation grids is below a threshold. processDialog shows or
 * reuses the dialog and checks the input folder and the match output folder. process00 then hands
 * off to process01, which loads the optional grids, resolves up to three output folders, reports
 * the parameters and loops over the TIF files. process02 reads one image and its world file,
 * prepares background-filled outputs, lets process03 do the per-pixel work, then saves the outputs
 * with copied world files. The dialog field is read throughout, so processDialog must have run
 * before process00, and the inherited measure fields carry progress and cancellation across all
 * levels.
 */
package ixdefen.main.image;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import ixdefen.file.image.ImageUtil;
import ixdefen.file.lem.LEMColorUtil;
import ixdefen.file.lem.LEMLOD0Data;
import ixdefen.file.tfw.TFWData;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.file.tfw.TFWFileUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.lem.LEMLOD0OpenAction;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/*******************************************************************************
 * 緑地を抽出(LEM参照)する。
 *
 ******************************************************************************/
public class ImageExtractGrass5Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "緑地を抽出(LEM参照)";

	/**
	 * Used only in the report text for the hue output. process03 clamps with the literal values
	 * 0.0 and 255.0, so changing these constants alters what is reported but not the pixels
	 * written.
	 */
	private static final double HUE_DEGREE_MIN = 0.0;

	private static final double HUE_DEGREE_MAX = 255.0;

	/**
	 * Null until the first processDialog call, then kept and reused. process01, process02 and
	 * process03 read every user setting from it.
	 */
	private ImageExtractGrass5Dialog imageExtractGrass5Dialog;

	/***************************************
	 * コンストラクタ
	 ***************************************/
	public ImageExtractGrass5Action(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	/***************************************
	 *
	 * @return boolean ダイアログでOKボタンが押された時はtrueを返す。
	 ***************************************/
	@Override
	public boolean processDialog() {
		super.measureInitialize();

		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centers the dialog. Later calls only re-initialize it,
		// so the window keeps its size and position.
		if (imageExtractGrass5Dialog == null) {
			// ダイアログを生成する。
			imageExtractGrass5Dialog = new ImageExtractGrass5Dialog(MENU_NAME, appMediator);
			imageExtractGrass5Dialog.initialize();
			imageExtractGrass5Dialog.pack();
			imageExtractGrass5Dialog.setLocationToCenter(landFrame);
		} else {
			imageExtractGrass5Dialog.initialize();
		}

		// ダイアログを開く。
		imageExtractGrass5Dialog.setVisible(true);

		// OKボタンが押されたかどうかチェックする。
		if (imageExtractGrass5Dialog.isOK() == false) {
			// CANCELボタンまたは×ボタンが押されたことを返す。
			return false;
		}

		// 入力フォルダをチェックする。
		String srcPath = imageExtractGrass5Dialog.getOpenTif();
		// Only the input folder and the match output folder are checked here. The CEC and hue
		// folders are optional and are not validated before processing.
		if (srcPath == null || srcPath.length() == 0) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return false;
		}
		File srcDir = new File(srcPath);
		if (srcDir.exists() == false) {
			appMediator.showWarningDialog("フォルダ[" + srcPath + "]がありません");
			return false;
		}
		if (srcDir.isDirectory() == false) {
			appMediator.showWarningDialog("フォルダ[" + srcPath + "]はフォルダではありません");
			return false;
		}
		// listFiles returns null on an I/O error. This test only requires the folder to be
		// non-empty; TIF filtering happens later in process01 through listupTifFiles.
		File[] srcFiles = srcDir.listFiles();
		if (srcFiles == null || srcFiles.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + srcPath + "]にTIFファイルがありません");
			return false;
		}

		// 出力フォルダ(色を合わせる)をチェックする。
		String outPath1 = imageExtractGrass5Dialog.getSaveTifMatch();
		// This folder is required here, although process01 would treat an empty path as "no match
		// output".
		if (outPath1 == null || outPath1.length() == 0) {
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return false;
		}
		File outDir = new File(outPath1);
		if (outDir.exists() == false) {
			appMediator.showWarningDialog("フォルダ[" + outPath1 + "]がありません");
			return false;
		}


		return true;

	}

	/***************************************
	 *
	 * @param areaCheckInfo
	 * @param pairCheckInfo
	 * @param areaRect
	 * @return boolean 常にtrueを返す。
	 ***************************************/
	@Override
	public boolean process00(CheckInfo areaCheckInfo, CheckInfo pairCheckInfo, Rect3d areaRect) {
		// Whatever happens in process01, including an early return on a bad LEM file or a cancel,
		// the result is still true.
		process01(areaCheckInfo, pairCheckInfo, areaRect);

		return true;
	}

	/***************************************
	 *
	 * @param areaCheckInfo
	 * @param pairCheckInfo
	 * @param areaRect
	 ***************************************/
	private void process01(CheckInfo areaCheckInfo, CheckInfo pairCheckInfo, Rect3d areaRect) {
		areaRect.minZ = 0.0;
		areaRect.maxZ = 0.0;


		//==============================================
		// 入力フォルダの中のTIFファイルのリストを作成する。
		//==============================================
		String srcPath = imageExtractGrass5Dialog.getOpenTif();
		File srcDir = new File(srcPath);
		// A null list ends the whole run before any LEM file is read.
		File[] srcFiles = TIFFileUtil.listupTifFiles(srcDir, landReport);
		if (srcFiles == null) {
			return;
		}



		//==============================================
		// DSMファイルを読み込む。(指定がない場合は読み込まない)
		//==============================================
		LEMLOD0Data lemDsm = null;
		// An empty path leaves lemDsm null, which process03 treats as "no height check". A missing
		// or unreadable file aborts the whole run instead of falling back to hue-only extraction.
		String openLemDsm = imageExtractGrass5Dialog.getOpenLemDsm();
		if (openLemDsm != null && openLemDsm.length() > 0) {
			File lemDsmFile = new File(openLemDsm);
			if (lemDsmFile.exists() == false) {
				appMediator.showWarningDialog(MENU_NAME, "ファイル[" + openLemDsm + "がありません");
				return;
			} else {
				lemDsm = LEMLOD0OpenAction.createLemLOD0Data(lemDsmFile, appMediator);
				if (lemDsm == null) {
					appMediator.showWarningDialog(MENU_NAME, openLemDsm + "のリードで問題が発生しました");
					return;
				}
			}
		}


		//==============================================
		// DEMファイルを読み込む。(指定がない場合は読み込まない)
		//==============================================
		LEMLOD0Data lemDem = null;
		// The height filter in process03 needs both grids. If only one grid is given, it is still
		// loaded, but every hue-matched pixel is accepted.
		String openLemDem = imageExtractGrass5Dialog.getOpenLemDem();
		if (openLemDem != null && openLemDem.length() > 0) {
			File lemDemFile = new File(openLemDem);
			if (lemDemFile.exists() == false) {
				appMediator.showWarningDialog(MENU_NAME, "ファイル[" + openLemDem + "がありません");
				return;
			} else {
				lemDem = LEMLOD0OpenAction.createLemLOD0Data(lemDemFile, appMediator);
				if (lemDem == null) {
					appMediator.showWarningDialog(MENU_NAME, openLemDem + "のリードで問題が発生しました");
					return;
				}
			}
		}


		//==============================================
		// 色を合わせる出力フォルダを設定する。
		//==============================================
		File outMatchDir = null;
		// Each output folder is optional. A null folder means process02 allocates no image for
		// that output and saves nothing there.
		String outPath1 = imageExtractGrass5Dialog.getSaveTifMatch();
		if (outPath1 != null && outPath1.length() > 0) {
			outMatchDir = new File(outPath1);
		}


		//==============================================
		// CEC出力フォルダを設定する。
		//==============================================
		File outCecDir = null;
		String outPath2 = imageExtractGrass5Dialog.getSaveTifCec();
		if (outPath2 != null && outPath2.length() > 0) {
			outCecDir = new File(outPath2);
		}


		//==============================================
		// 色相出力フォルダを設定する。
		//==============================================
		File outHueDir = null;
		String outPath3 = imageExtractGrass5Dialog.getSaveTifHue();
		if (outPath3 != null && outPath3.length() > 0) {
			outHueDir = new File(outPath3);
		}



		//==============================================
		// 入力と出力を決定できたのでここまでのパラメータを出力する。
		//==============================================
		landReport.report(Reportable.REPORT, "色相の開始角 = " + imageExtractGrass5Dialog.getHueMin());
		landReport.report(Reportable.REPORT, "色相の終了角 = " + imageExtractGrass5Dialog.getHueMax());
		landReport.report(Reportable.REPORT, "DSM = " + imageExtractGrass5Dialog.getOpenLemDsm());
		landReport.report(Reportable.REPORT, "DEM = " + imageExtractGrass5Dialog.getOpenLemDem());
		landReport.report(Reportable.REPORT, "DSMとDEMの標高差：緑地と判定 = " + imageExtractGrass5Dialog.getLemElevDiff());
		landReport.report(Reportable.REPORT, "入力フォルダ " + srcDir.getAbsolutePath());
		if (outMatchDir != null) {
			landReport.report(Reportable.REPORT, "出力フォルダ " + outMatchDir.getAbsolutePath());
		}
		if (outCecDir != null) {
			landReport.report(Reportable.REPORT, "出力フォルダ " + outCecDir.getAbsolutePath());
		}
		if (outHueDir != null) {
			landReport.report(Reportable.REPORT, "出力フォルダ " + outHueDir.getAbsolutePath());
			// The two lines describe the mapping used in process03: height difference times 100,
			// clamped, so 0.0 m gives 0 and 2.55 m gives 255.
			landReport.report(Reportable.REPORT, " 標高差 <= 0.0m -> 色相 = " + HUE_DEGREE_MIN);
			landReport.report(Reportable.REPORT, " 標高差 >= 2.55m -> 色相 = " + HUE_DEGREE_MAX);
		}



		//==============================================
		// 入力フォルダの中のTIFファイルを一つずつ処理する。
		//==============================================
		measureCountAll = srcFiles.length;
		// Cancellation is checked only after process02 returns. The current file therefore either
		// finishes or returns early from its own checks.
		for (int srcIdx = 0; srcIdx < srcFiles.length; srcIdx++) {
			measureCountCurrent = srcIdx;
			// For example, the third of ten files named a.tif shows "3 / 10 a.tif".
			measureString0 = (srcIdx + 1) + " / " + srcFiles.length + " " + srcFiles[srcIdx].getName();

			process02(srcFiles[srcIdx], lemDsm, lemDem, 
					outMatchDir, outCecDir, outHueDir, 
					areaCheckInfo, pairCheckInfo, areaRect);

			if (this.measureCanceled) {
				break;
			}
		}

	}

	/***************************************
	 *
	 * @param srcFile
	 * @param lemDsm
	 * @param lemDem
	 * @param outMatchDir
	 * @param outCecDir
	 * @param outHueDir
	 * @param areaCheckInfo
	 * @param pairCheckInfo
	 * @param areaRect
	 ***************************************/
	private void process02(File srcFile, LEMLOD0Data lemDsm,
			LEMLOD0Data lemDem, File outMatchDir, File outCecDir,
			File outHueDir, CheckInfo areaCheckInfo, CheckInfo pairCheckInfo,
			Rect3d areaRect) {

		//==============================================
		// 入力ファイルのTFWファイルを読み込む。
		//==============================================
		TFWData srcTfw = TFWDataUtil.createTfwDataFromTif(srcFile, landReport);
		// Without a world file the image is skipped silently, and process01 moves on to the next
		// file.
		if (srcTfw == null) {
			return;
		}

		//==============================================
		// 入力ファイルのTIFファイルを読み込む。
		//==============================================
		BufferedImage srcImg = ImageUtil.readImageFile(srcFile, landReport);
		if (srcImg == null) {
			return;
		}

		//==============================================
		// 入力ファイルのピクセルの大きさ（ワールド座標系）を取得する。
		//==============================================
		int srcWidth = srcImg.getWidth();
		int srcHeight = srcImg.getHeight();
		// Gives the world-coordinate extent of the whole sheet, which process03 divides by the
		// pixel counts to get the pixel pitch.
		Rect2d srcRectSheet = srcTfw.getWorldRectangleSheet(srcWidth, srcHeight);

		
		//==============================================
		// 出力用の画像データを生成する。
		//==============================================
		BufferedImage outMatchImg = null;
		BufferedImage outCecImg = null;
		BufferedImage outHueImg = null;
		if (outMatchDir != null) {
			// TYPE_INT_RGB stores no alpha, so every pixel needs an explicit color. The fill loops
			// below supply it.
			outMatchImg = new BufferedImage(srcWidth, srcHeight, BufferedImage.TYPE_INT_RGB);
		}
		if (outCecDir != null) {
			outCecImg = new BufferedImage(srcWidth, srcHeight, BufferedImage.TYPE_INT_RGB);
		}
		if (outHueDir != null) {
			outHueImg = new BufferedImage(srcWidth, srcHeight, BufferedImage.TYPE_INT_RGB);
		}

		// Pixels rejected by the hue test or the height threshold keep this color in the match
		// image, so the background choice decides how non-green areas look.
		int bgColor1 = 0;
		if(imageExtractGrass5Dialog.isBackgroundWhite()){
			bgColor1 = Color.WHITE.getRGB();
		} else {
			bgColor1 = Color.BLACK.getRGB();
		}

		// In the CEC image (black) and the hue image (white), the background remains wherever no
		// DSM/DEM difference was computed. That covers pixels failing the hue test, pixels with
		// missing grid data, and every pixel when either grid is absent.
		int bgColor2 = Color.BLACK.getRGB();

		int bgColor3 = Color.WHITE.getRGB();

		// 出力用の画像データの色をすべて一つ決まった色で塗りつぶす。
		if (outMatchImg != null) {
			// The background must be painted before process03, because process03 writes only the
			// pixels it accepts or measures.
			for (int y = 0; y < srcHeight; y++) {
				for (int x = 0; x < srcWidth; x++) {
					outMatchImg.setRGB(x, y, bgColor1);
				}
			}
		}
		if (outCecImg != null) {
			for (int y = 0; y < srcHeight; y++) {
				for (int x = 0; x < srcWidth; x++) {
					outCecImg.setRGB(x, y, bgColor2);
				}
			}
		}
		if (outHueImg != null) {
			for (int y = 0; y < srcHeight; y++) {
				for (int x = 0; x < srcWidth; x++) {
					outHueImg.setRGB(x, y, bgColor3);
				}
			}
		}

		// process03 writes into the output images in place. Any of them may be null and is then
		// skipped pixel by pixel.
		process03(srcFile, srcRectSheet, lemDsm, lemDem, 
				srcImg, outMatchImg, outCecImg, outHueImg);

		// A cancel during process03 leaves this image's outputs unsaved and skips the report
		// refresh.
		if (this.measureCanceled) {
			return;
		}


		//==============================================
		// 色を合わせるファイルをフォルダに保存する。
		//==============================================
		if (outMatchDir != null && outMatchImg != null) {
			// The output keeps the input file name. The world file copied next lets the saved
			// image be placed at the same position as the source.
			File outMatchFile = new File(outMatchDir, srcFile.getName());
			ImageUtil.saveImageFile(outMatchImg, outMatchFile, landReport);
			landReport.report(Reportable.REPORT, "保存 " + outMatchFile.getAbsolutePath());

			// 入力ファイルのTFWファイルを出力フォルダにコピーする。
			TFWFileUtil.copyWorldFile(srcFile, outMatchDir, landReport);
		}


		//==============================================
		// CECファイルをフォルダに保存する。
		//==============================================
		if (outCecDir != null && outCecImg != null) {
			File outCecFile = new File(outCecDir, srcFile.getName());
			ImageUtil.saveImageFile(outCecImg, outCecFile, landReport);
			landReport.report(Reportable.REPORT, "保存 " + outCecFile.getAbsolutePath());

			// 入力ファイルのTFWファイルを出力フォルダにコピーする。
			TFWFileUtil.copyWorldFile(srcFile, outCecDir, landReport);
		}


		//==============================================
		// 色相ファイルをフォルダに保存する。
		//==============================================
		if (outHueDir != null && outHueImg != null) {
			File outHueFile = new File(outHueDir, srcFile.getName());
			ImageUtil.saveImageFile(outHueImg, outHueFile, landReport);
			landReport.report(Reportable.REPORT, "保存 " + outHueFile.getAbsolutePath());

			// 入力ファイルのTFWファイルを出力フォルダにコピーする。
			TFWFileUtil.copyWorldFile(srcFile, outHueDir, landReport);
		}

		// リポートペインを表示する。
		appMediator.showReportLastRow();

	}

	/***************************************
	 *
	 * @param srcFile
	 * @param srcSheetRect
	 * @param lemDsm
	 * @param lemDem
	 * @param srcImg
	 * @param outMatchImg
	 * @param outCecImg
	 * @param outHueImg
	 ***************************************/
	private void process03(File srcFile, Rect2d srcSheetRect, 
			LEMLOD0Data lemDsm, LEMLOD0Data lemDem,
			BufferedImage srcImg, BufferedImage outMatchImg, 
			BufferedImage outCecImg, BufferedImage outHueImg) {


		// hueMin and hueMax are compared against the first HSV component using
		// Geom1d.isInOnDegree. lemElevDiff is in the same metres as the DSM/DEM difference.
		double hueMin = imageExtractGrass5Dialog.getHueMin();
		double hueMax = imageExtractGrass5Dialog.getHueMax();
		double lemElevDiff = imageExtractGrass5Dialog.getLemElevDiff();


		//==============================================
		// ワールド座標系でのピクセルの大きさを取得する。
		//==============================================
		// srcImg.getWidth()で画像の幅をピクセル単位で取得する。
		// srcSheetRectの maxX - minX でワールド座標系での画像の幅を取得する。
		// srcPitchXはピクセルあたりのワールド座標系での幅＝画像のピッチ
		int srcWidth = srcImg.getWidth();
		int srcHeight = srcImg.getHeight();
		// Pitch is world width divided by pixel count. For example, a sheet 100.0 wide and 400
		// pixels across gives 0.25 per pixel; a zero-width image would divide by zero here.
		double srcPitchX = (srcSheetRect.maxX - srcSheetRect.minX) / srcWidth;
		double srcPitchY = (srcSheetRect.maxY - srcSheetRect.minY) / srcHeight;

		Chk.wrt("ImageExtractGrass5Action::process03 pitchX=" + srcPitchX);
		Chk.wrt("ImageExtractGrass5Action::process03 pitchY=" + srcPitchY);


		//==============================================
		// LEMデータからデータを抜き出すためのインスタンスを生成する。
		//==============================================
		double halfPitchX = srcPitchX / 2.0;
		double halfPitchY = srcPitchY / 2.0;
		Rect2d currRect = new Rect2d();
		Point3d dsmPoint = new Point3d();
		Point3d demPoint = new Point3d();

		imageExtractGrass5Dialog.isKeepLemCache();

		measureString1 = srcFile.getName();

		// 入力画像のすべての列について繰り返す。
		measureCountAll = srcWidth;
		for (int xIdx = 0; xIdx < srcWidth; xIdx++) {
			measureCountCurrent = xIdx;

			// Column center in world X. With minX 1000.0, pitch 0.25 and xIdx 0, this gives
			// 1000.125.
			dsmPoint.x = srcSheetRect.minX + srcPitchX * xIdx + halfPitchX;
			demPoint.x = dsmPoint.x;

			currRect.minX = dsmPoint.x - halfPitchX;
			currRect.maxX = dsmPoint.x + halfPitchX;

			//==========================================
			// 入力画像のすべての行について繰り返す。
			//==========================================
			for (int yIdx = 0; yIdx < srcHeight; yIdx++) {

				// 緑の色でみどりか判断する。DSM・DEMチェックへ。
				// 緑でない場合はスキップする。
				int color = srcImg.getRGB(xIdx, yIdx);
				// A null HSV result is treated like an out-of-range hue, so the pixel keeps the
				// background in every output.
				double[] hsvDbl = ColorUtil.rgb2hsv(color);

				if (hsvDbl == null || !Geom1d.isInOnDegree(hsvDbl[0], hueMin, hueMax)) {
					// 処理スキップ
					continue;
				}

				
				//======================================
				// DSM・DEMチェックする。
				//======================================
				if (lemDsm == null || lemDem == null) {
					// 緑地と判定する。
					if (outMatchImg != null) {
						outMatchImg.setRGB(xIdx, yIdx, color);
					}
					continue;
				}

				// Image rows run top-down while world Y runs upward, so Y counts down from maxY.
				// With maxY 2000.0, pitch 0.25 and yIdx 0, this gives 1999.875.
				double currY = srcSheetRect.maxY - srcPitchY * (yIdx) - halfPitchY;
				dsmPoint.y = currY;
				demPoint.y = currY;

				
				// DSMとDEMのデータをそれぞれ読み込む。
				if (lemDsm.getAltitudeBilinear1(dsmPoint) == false 
						|| lemDem.getAltitudeBilinear1(demPoint) == false) {
					// データがなかった。
					// 緑地と判定する。
					if (outMatchImg != null) {
						// A pixel outside the grid coverage keeps its hue-only verdict and is
						// accepted as green.
						outMatchImg.setRGB(xIdx, yIdx, color);
					}
					continue;
				}

				// DSMとDEMの差分＝差分ファイル(DSM-DEM)のデータ
				double groundSittingHeight = dsmPoint.z - demPoint.z;

				// CEC画像に標高差に応じた色をセットする。
				if (outCecImg != null) {
					int color1 = LEMColorUtil.getRgbCEC(groundSittingHeight);
					outCecImg.setRGB(xIdx, yIdx, color1);
				}

				if (outHueImg != null) {
					// 標高差(m)の100倍を色相とし、0.0～255.0に収める。
					double hsv4 = groundSittingHeight * 100.0;
					if (hsv4 > 255.0) {
						hsv4 = 255.0;
					}
					if (hsv4 < 0.0) {
						hsv4 = 0.0;
					}
					int outColor = ColorUtil.hsv2rgbInt(hsv4);
					outHueImg.setRGB(xIdx, yIdx, outColor);
				}


				// 差分ファイル(DSM-DEM)が閾値以上の標高の場合は緑地としない。
				if (groundSittingHeight >= lemElevDiff) {
					// 森木の判定をしている。
					continue;
				}


				// 緑地と判定する。
				if (outMatchImg != null) {
					outMatchImg.setRGB(xIdx, yIdx, color);
				}

			}

			// Cancellation is checked once per column. The partly written images are then
			// discarded, because process02 returns before saving.
			if (measureCanceled) {
				return;
			}

		}

	}

}
