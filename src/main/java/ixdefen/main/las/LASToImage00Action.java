/*
 * Builds an RGB raster image of a user-chosen rectangle from LAS point clouds, and can also write
 * a world file and a KML outline of that rectangle. processDialog shows and reads the reusable
 * dialog. process00 then runs process01 (range check and recording), process02 (one file, or every
 * .las file in a folder), process03 (loads points through the LASReader callback processLasPoint
 * into arrayListLasPoint) and process04 (rasterizes, fills gaps with processExpand, saves).
 * arrayListLasPoint is non-null only while process03 runs, so the callback depends on that order,
 * and process01 needs the dialog that processDialog creates.
 */
package ixdefen.main.las;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import ixdefen.file.image.ImageTrial;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.las.LASContainer;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.ColorUtil;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * LASから画像作成（矩形範囲）メニューのアクションです。
 *
 */
public class LASToImage00Action extends WelraTroAction implements LASContainer {

	private static final long serialVersionUID = 1L;

	/** メニュー名　LASからオルソ画像作成のメニュー名です。 */
	private static final String MENU_NAME = "LAS\u304b\u3089\u30aa\u30eb\u30bd\u753b\u50cf\u4f5c\u6210(\u77e9\u5f62\u7bc4\u56f2)";

	/**
	 * LASのポイントのリストです。
	 * null→LASファイルを読込み中ではない。
	 */
	private ArrayList arrayListLasPoint;

	/**
	 * Passes the menu name and license flag to the base action; the dialog is created later, in
	 * processDialog, not here.
	 */
	public LASToImage00Action(boolean hasLicense, AppMediator mediator) {
		super(MENU_NAME, hasLicense, mediator);
	}

	/**
	 * ライセンス確認とメニューのダイアログを処理します。
	 * @return 次の処理へ行くときtrue
	 */
	@Override
	public boolean processDialog() {
		// ライセンス確認
		if (!hasLicense) {
			// Without a license the user must confirm to continue; declining cancels the menu
			// before any dialog is shown.
			boolean result = appMediator.showConfirmDialog(MENU_NAME, "\u30E9\u30A4\u30BB\u30F3\u30B9\u304C\u8A2D\u5B9A\u3055\u308C\u3066\u3044\u306A\u3044\u306E\u3067\u3001\u4E00\u90E8\u306E\u60C5\u5831\u3092\u6539\u5909\u3057\u307E\u3059");
			if (!result) {
				return false;
			}
		}
				
		// ダイアログ表示、入力
		LandFrame landFrame = appMediator.getLandFrame();
		
		// The dialog is created, packed and centered once and then reused; initialize is called on
		// every showing, not just the first.
		if (lasToImage00Dialog == null) {
			// ダイアログがnullだったら、新規作成と初期化
			lasToImage00Dialog = new LASToImage00Dialog(MENU_NAME, appMediator);
			lasToImage00Dialog.initialize(); // 1回目に呼出
			lasToImage00Dialog.pack();
			lasToImage00Dialog.setLocationToCenter(landFrame);
		} else {
			// 初期化
			lasToImage00Dialog.initialize(); // 2回目以降に呼出
		}
		// モーダルダイアログを表示
		lasToImage00Dialog.setVisible(true);

		// setVisible blocks while the modal dialog is open, so isOK reflects the user's choice
		// here; cancelling stops before process00 runs.
		if (!lasToImage00Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * 最初のプロセス処理を行います。
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rectHugeRange) {
		// process01 reports its own problems, so this returns true even when a range or file check
		// fails.
		process01(checkInfo, confirmInfo, rectHugeRange);
		return true;
	}

	/**
	 * 処理の実体1
	 */
	private void process01(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rectHugeRange) {
		// Without a license processing continues after this warning; the license flag is later
		// passed to the trial-text drawing in process04.
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - \u30E9\u30A4\u30BB\u30F3\u30B9\u304C\u8A2D\u5B9A\u3055\u308C\u3066\u3044\u307E\u305B\u3093");
		}

		double dLeft = lasToImage00Dialog.getMinX();
		double dBottom = lasToImage00Dialog.getMinY();
		double dRight = lasToImage00Dialog.getMaxX();
		double dTop = lasToImage00Dialog.getMaxY();
		// Equal bounds are rejected too, since a zero width would give a zero pixel size and an
		// infinite height ratio in process04; an invalid range returns before any image or KML is
		// written.
		if (dLeft >= dRight) {
			landReport.report(Reportable.WARNING, "\u6771\u897F\u306E\u7BC4\u56F2\u306B\u3064\u3044\u3066\u3001\u897F\u5074\u304C\u6771\u5074\u3088\u308A\u5927\u304D\u3046\u306A\u3063\u3066\u3044\u307E\u3059");
			return;
		}
		if (dBottom >= dTop) {
			landReport.report(Reportable.WARNING, "\u5357\u5317\u306E\u7BC4\u56F2\u306B\u3064\u3044\u3066\u3001\u5357\u5074\u304C\u5317\u5074\u3088\u308A\u5927\u304D\u3046\u306A\u3063\u3066\u3044\u307E\u3059");
			return;
		}
		Rect2d rect2d = new Rect2d(dLeft, dBottom, dRight, dTop);
		
		landReport.report(Reportable.REPORT, "画像にする範囲（東西） " + dLeft + " , " + dRight + " 幅=" + (dRight - dLeft));
		landReport.report(Reportable.REPORT, "画像にする範囲（南北） " + dBottom + " , " + dTop + " 高さ=" + (dTop - dBottom));

		// 範囲確認情報を記録
		consecutiveChecked++;
		// The dialog range is recorded as an outline polyline plus a center point, numbered by the
		// just-incremented consecutiveChecked.
		Polyline3d checkPolyline = rect2d.createPolyline3d();
		Point3d centerPoint = rect2d.createPoint3d();
		checkInfo.addInfo(consecutiveChecked, "\u30c0\u30a4\u30a2\u30ed\u30b0\u3067\u6307\u5b9a\u3055\u308c\u305f\u7bc4\u56f2", checkPolyline, centerPoint, checkPolyline);

		process02(rect2d, checkInfo, confirmInfo, rectHugeRange);

		// The KML outline is saved even when process02 stopped on a missing file or folder,
		// because those paths only return.
		processSaveKml(rect2d);

	}

	/**
	 * 処理の実体2
	 */
	private void process02(Rect2d rect2d, CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rectHugeRange) {
		// RGB値をセットする処理を参照する回数
		int expandCount = lasToImage00Dialog.getExpandCount();
		landReport.report(Reportable.REPORT, "隣接するピクセルを参照してRGBをセットする（処理回数）" + " = " + expandCount);

		// 入力ファイルを扱う。
		boolean isFileSelected = lasToImage00Dialog.isFileOrFolderFile();
		// When true, getOpenLas and getSaveJpg name a single file; otherwise both name folders.
		if (isFileSelected) {
			// ファイルで扱う。
	
			// 入力ファイルの取得
			String sLas = lasToImage00Dialog.getOpenLas();
			if ((sLas == null) || (sLas.length() == 0)) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
	
			// 入力ファイルを確認
			File openFile = new File(sLas);
			if (!openFile.exists()) {
				appMediator.showWarningDialog("ファイル[" + sLas + "]がありません");
				return;
			}
			if (!openFile.isFile()) {
				appMediator.showWarningDialog("ファイル[" + sLas + "]はファイルではありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力ファイル " + openFile.getAbsolutePath());
	
			// 書出しファイルの取得
			File saveJpgFile = null;
			String sSaveJpg = lasToImage00Dialog.getSaveJpg();
			// An empty output name leaves saveJpgFile null, so the image is built and counted but
			// not written.
			if ((sSaveJpg != null) && (sSaveJpg.length() > 0)) {
				// 書き出しファイル
				saveJpgFile = new File(sSaveJpg);
			}
	
			// LAS点をメモリに読込んで処理します。
			process03(rect2d, openFile, saveJpgFile, checkInfo, confirmInfo, rectHugeRange);
			return;
		}
		
		// フォルダーで扱う。
		
		// 入力フォルダの取得
		String sLas = lasToImage00Dialog.getOpenLas();
		if ((sLas == null) || (sLas.length() == 0)) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return;
		}

		// 入力フォルダを確認
		File openFolder = new File(sLas);
		if (!openFolder.exists()) {
			appMediator.showWarningDialog("フォルダ[" + sLas + "]がありません");
			return;
		}
		if (!openFolder.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + sLas + "]はフォルダではありません");
			return;
		}
		// A null or empty list of .las files stops before anything is read.
		File[] lasFiles = LASFileUtil.listupLasFiles(openFolder, landReport);
		if ((lasFiles == null) || (lasFiles.length == 0)) {
			appMediator.showWarningDialog("フォルダ[" + sLas + "]に.lasファイルがありません");
			return;
		}
		landReport.report(Reportable.REPORT, "入力フォルダ " + openFolder.getAbsolutePath());

		// 書出しファイルのフォルダのパラメータ
		File saveJpgFolder = null;
		// 書出しファイルのフォルダの取得
		String sSaveJpgFolder = lasToImage00Dialog.getSaveJpg();
		if ((sSaveJpgFolder != null) && (sSaveJpgFolder.length() > 0)) {
			// 書き出しファイル
			saveJpgFolder = new File(sSaveJpgFolder);
			// A missing output folder is only reported: saveJpgFolder becomes null and every file
			// is still rasterized without saving.
			if (!saveJpgFolder.exists()) {
				landReport.report(Reportable.WARNING, "JPGファイルの保存フォルダ「" + saveJpgFolder.getAbsolutePath() + "」がありません");
				appMediator.showReportLastRow();
				saveJpgFolder = null;
			}
		}
								
		// 画像フォーマット
		String imageFormat = lasToImage00Dialog.getImageFormat();
		
		//
		// 複数のLASファイルを連続処理します。
		//
		for (int i = 0; i < lasFiles.length; i++) {
			// 書き出しファイル
			File saveFile = null;
			if (saveJpgFolder != null) {
				// Output names reuse each LAS file's body name with the dialog's format as
				// extension, e.g. a.las with format png becomes a.png in the output folder.
				String lasBodyName = StringUtil.getBodyName(lasFiles[i].getName());
				saveFile = new File(saveJpgFolder, lasBodyName + "." + imageFormat);
			}

			// LAS点をメモリに読込んで処理します。
			process03(rect2d, lasFiles[i], saveFile, checkInfo, confirmInfo, rectHugeRange);
	
			// メモリを解放します。
			System.gc();
	
			// メモリ表示
			appMediator.updateMemoryStatus();
	
			appMediator.showReportLastRow();
		}

	}

	/**
	 * 処理の実体3
	 * @param saveFile nullだと保存しません。
	 */
	private void process03(Rect2d rect2d, File openFile, File saveFile, CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rectHugeRange) {
		try {
			// The list is replaced for each input file, with room for ten million points up front;
			// processLasPoint appends to it while readLasFile runs with this as the container.
			arrayListLasPoint = new ArrayList(10000000);

			measureString0 = "\u30EA\u30FC\u30C9 " + openFile.getAbsolutePath(); // read

			LASReader lasReader = new LASReader();
			LandFrame landFrame = appMediator.getLandFrame();
			lasReader.readLasFile(openFile, this, landReport, true, landFrame);
		
			// A file with no points only warns; the finally block still clears the list.
			if (arrayListLasPoint.isEmpty()) {
				landReport.report(Reportable.WARNING, openFile.getAbsolutePath() + " LAS\u306E\u30DD\u30A4\u30F3\u30C8\u304C\u3042\u308A\u307E\u305B\u3093");
				return;
			}
			
			// toArray yields Object[]; arraycopy moves the elements into a typed LASPoint array,
			// which holds because processLasPoint adds only LASPoint objects.
			Object[] objArray = arrayListLasPoint.toArray();
			LASPoint[] lasPoints = new LASPoint[objArray.length];
			System.arraycopy(objArray, 0, lasPoints, 0, objArray.length);
			
			// 範囲
			Rect3d rectPoint = new Rect3d();
			// The box covers every point read, including points outside the requested range, and
			// is recorded in confirmInfo as the file's extent.
			rectPoint.expand(lasPoints);
			Polyline3d polyPoint = rectPoint.createPolyline3dBox1();
			Point3d usePoint = rectPoint.createPoint3d();

			consecutiveConfirm++;
			confirmInfo.addInfo(consecutiveChecked, openFile.getName() + " \u30DD\u30A4\u30F3\u30C8\u306E\u7BC4\u56F2", polyPoint,
					usePoint, polyPoint);

			process04(rect2d, openFile, lasPoints, saveFile, checkInfo, confirmInfo, rectHugeRange);
		} finally {
			// Clearing in finally, also after an exception, drops the per-file list once the image
			// is finished and marks that no file is being read.
			arrayListLasPoint = null;
		}
	}
	
	/**
	 * 処理の実体4
	 * @param saveFile nullだと保存しません。
	 */
	private void process04(Rect2d rect2d, File openFile, LASPoint[] lasPoints, File saveFile, CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rectHugeRange) {

		// 画像の大きさを計算
		double dWidth = rect2d.maxX - rect2d.minX;
		double dHeight = rect2d.maxY - rect2d.minY;
		// dHW is the range's height-to-width ratio; the pixel size kpx below comes from the width
		// alone and serves both axes, so pixels are square in ground units.
		double dHW = dHeight / dWidth;
		
		int imageWidth = lasToImage00Dialog.getImageSizeX();
		// JPG画像サイズ
		int px = imageWidth;
		// The height keeps the range's aspect ratio and is truncated. For example, a 200 by 100
		// range at 1000 pixels wide gives 1000x500. A range whose height is under one pixel gets
		// a height of one pixel.
		int py = (int) (px * dHW);
		if (py < 1) {
			py = 1;
		}

		// 画像を初期化（白色）
		BufferedImage bufferedImage = new BufferedImage(px, py, BufferedImage.TYPE_INT_RGB);
		// Every pixel starts white, so pixels that get no point and are not filled by
		// processExpand stay white in the saved image.
		for (int y = 0; y < py; ++y) {
			for (int x = 0; x < px; ++x) {
				int white = (255 << 16) + (255 << 8) + 255;
				bufferedImage.setRGB(x , y, white);
			}
		}

		boolean holdTheLowest;
		// This choice decides which point wins a pixel: the lowest z or the highest z.
		if (lasToImage00Dialog.isHoldUnder()) {
			holdTheLowest = true;
		} else {
			holdTheLowest = false;
		}
		
		// 高さ
		float[][] zValue = new float[px][];
		// The z buffer starts at positive infinity when keeping the lowest and at negative
		// infinity otherwise, so the first point in a pixel always wins the comparison.
		for (int x = 0; x < px; ++x) {
			zValue[x] = new float[py];
			for (int y = 0; y < py; ++y) {
				if (holdTheLowest) {
					zValue[x][y] = Float.POSITIVE_INFINITY;
				} else {
					zValue[x][y] = Float.NEGATIVE_INFINITY;
				}
			}
		}

		// 中抜け利用判定
		boolean[][] hasRGBValue = new boolean[px][];
		// Marks pixels colored by a real point; processExpand reads this array and extends it.
		for (int x = 0; x < px; ++x) {
			hasRGBValue[x] = new boolean[py];
			for (int y = 0; y < py; ++y) {
				hasRGBValue[x][y] = false;
			}
		}

		// The color scale is judged once over all points, so every point's RGB is converted the
		// same way.
		boolean rgbFrom0To255 = LASPointUtil.isRgbFrom0To255(lasPoints); // LASPoint
																			// の
																			// Red,
																			// Green,
																			// Blue
		
		double kpx = (rect2d.maxX - rect2d.minX) / px;

		for (int i = 0; i < lasPoints.length; ++i) {
			LASPoint lasPoint = lasPoints[i];
			if(!rect2d.isInsideOn(lasPoint.x, lasPoint.y)) {
				continue;
			}
			// Columns count from minX rightward and rows from maxY downward, as image rows grow
			// down. With a 200-wide range and 1000 pixels kpx is 0.2, so a point 50.1 east of minX
			// and 20 south of maxY lands at column 250, row 100.
			int intX = (int) ((lasPoint.x - rect2d.minX) / kpx);
			int intY = (int) ((rect2d.maxY - lasPoint.y) / kpx);
			if (intX < 0) {
				continue;
			}
			if (intY < 0) {
				continue;
			}
			// A point exactly on maxX, or below the last row after the truncated height, maps to
			// index px or beyond and is skipped here.
			if ((intX >= px) || (intY >= py)) {
				continue;
			} else {
				int rgb = lasPoint.getRGB(rgbFrom0To255);
				// Only a strictly lower (or, in the other mode, higher) z replaces a pixel, so
				// among equal heights the first point read keeps it; z is stored as float, so
				// later points are compared against the rounded value.
				if (holdTheLowest) {
					// 下を残す
					if (lasPoint.z < zValue[intX][intY]) {
						bufferedImage.setRGB(intX, intY, rgb);
						zValue[intX][intY] = (float) lasPoint.z;
						hasRGBValue[intX][intY] = true;
					}
				} else {
					// 上を残す
					if (lasPoint.z > zValue[intX][intY]) {
						bufferedImage.setRGB(intX, intY, rgb);
						zValue[intX][intY] = (float) lasPoint.z;
						hasRGBValue[intX][intY] = true;
					}
				}
			}
		}

		// RGB値をセットしたピクセル 個数カウント
		int c_rgbSet = 0;
		for (int x = 0; x < px; ++x) {
			for (int y = 0; y < py; ++y) {
				if (hasRGBValue[x][y]) {
					c_rgbSet++;
				}
			}
		}
		int c_pixel = px * py;
		// Coverage before gap filling, e.g. 250,000 colored of 500,000 pixels reports 50.00%.
		double parcentRgbSet = 100.0 * c_rgbSet / c_pixel;
		landReport.report(Reportable.REPORT, " 全ピクセル数 = " + Fmt.insertComma(c_pixel));
		landReport.report(Reportable.REPORT, " RGB値をセットしたピクセル数 = " + Fmt.insertComma(c_rgbSet) + " "
				+ Fmt.fmt(parcentRgbSet, 2) + "%");

		// 隣接するピクセルを参照してRGBをセットする処理
		int expandCount = lasToImage00Dialog.getExpandCount();
		// Each pass fills empty pixels that border colored ones, so N passes close gaps up to N
		// pixels in from each colored edge; a count of zero skips filling.
		for (int i = 0; i < expandCount; ++i) {
			// 隣接するピクセルを参照してRGBをセットする処理
			processExpand(px, py, hasRGBValue, bufferedImage);
		}

		// With no output file the image is built and counted, but neither image nor world file is
		// written.
		if (saveFile != null) {
			// BufferedImageに試用期間文字列描画
			ImageTrial.drawStringTrial(bufferedImage, hasLicense);

			// JPG書き出し
			String extension = StringUtil.getExtension(saveFile.getName());
			try {
				// The file's extension is used as the ImageIO format name; an IOException prints
				// its trace and returns before the save report and the world file.
				ImageIO.write(bufferedImage, extension, saveFile);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}

			landReport.reportSave(saveFile, "\u30B5\u30A4\u30BA=" + px + "x" + py);

			// ワールドファイル書き出し
			TFWDataUtil.writeWorldFile(saveFile, rect2d, px, py, landReport);
		}
	}

	/**
	 * 隣接するピクセルを参照してRGBをセットする処理
	 * @param px
	 * @param py
	 * @param hasRGBValue
	 * @param bufferedImage
	 */
	private void processExpand(int px, int py, boolean[][] hasRGBValue, BufferedImage bufferedImage) {

		// 隣接するピクセルを参照してRGBをセットする処理
		int ghostCount00 = 0;

		// 更新範囲
		boolean[][] updateRange = new boolean[px][];
		// updateRange collects this pass's fills; they reach hasRGBValue only after the scan, so a
		// pixel filled in this pass never feeds a neighbor in the same pass and the result does
		// not depend on scan order.
		for (int x = 0; x < px; ++x) {
			updateRange[x] = new boolean[py];
			for (int y = 0; y < py; ++y) {
				updateRange[x][y] = false;
			}
		}

		// 隣接する8ピクセルへのオフセット
		int[] addkPxS = new int[8];
		// addkPxS and addkPyS pair up into the eight neighbor offsets; index i gives (dx, dy),
		// e.g. i = 0 is (-1, +1) and i = 3 is (+1, 0).
		addkPxS[0] = -1;
		addkPxS[1] = 0;
		addkPxS[2] = 1;
		addkPxS[3] = 1;
		addkPxS[4] = 1;
		addkPxS[5] = 0;
		addkPxS[6] = -1;
		addkPxS[7] = -1;

		int[] addkPyS = new int[8];
		addkPyS[0] = 1;
		addkPyS[1] = 1;
		addkPyS[2] = 1;
		addkPyS[3] = 0;
		addkPyS[4] = -1;
		addkPyS[5] = -1;
		addkPyS[6] = -1;
		addkPyS[7] = 0;

		for (int x = 0; x < px; x++) {
			for (int y = 0; y < py; y++) {
				// Only pixels not yet colored, by a point or an earlier pass, are filled, and only
				// neighbors marked in hasRGBValue contribute.
				if (!hasRGBValue[x][y]) {
					// 隣接ピクセルの色の平均を求める
					int sumR = 0;
					int sumG = 0;
					int sumB = 0;
					int c = 0; // 加算回数つまり平均の除数
					for (int i = 0; i < addkPxS.length; ++i) {
						int kTargetX = x + addkPxS[i];
						int kTargetY = y + addkPyS[i];
						if (kTargetX < 0) {
							continue;
						}
						if (kTargetY < 0) {
							continue;
						}
						if ((kTargetX >= px) || (kTargetY >= py)) {
							continue;
						}
						if (hasRGBValue[kTargetX][kTargetY]) {
							int rgb = bufferedImage.getRGB(kTargetX, kTargetY);
							int r = (rgb >> 16) & 255;
							int g = (rgb >> 8) & 255;
							int b = (rgb >> 0) & 255;
							sumR += r;
							sumG += g;
							sumB += b;
							c++;
						}
					}
					// A pixel with no colored neighbor stays unchanged in this pass and may be
					// reached by a later one.
					if (c == 0) {
						continue;
					}
					// Channels are averaged with integer division, e.g. red values 100 and 103
					// from two neighbors give 101.
					int avR = sumR / c;
					int avG = sumG / c;
					int avB = sumB / c;
					int avRgb = ColorUtil.calcRGB(avR, avG, avB);
					bufferedImage.setRGB(x, y, avRgb);

					// 更新範囲
					updateRange[x][y] = true;
					ghostCount00++;
				}
			} // end py
		} // end px

		// The percentage is relative to all pixels, not to the pixels that were still empty.
		landReport.report(Reportable.REPORT,
				" 隣接するピクセルの色を参照して、RGB値をセットピクセル数 = " + Fmt.insertComma(ghostCount00) + " "
						+ Fmt.fmt(100.0 * ghostCount00 / (px * py), 2) + "%");

		for (int x = 0; x < px; x++) {
			for (int y = 0; y < py; y++) {
				if (updateRange[x][y]) {
					hasRGBValue[x][y] = true;
				}
			}
		}
	}
	
	@Override
	public void processLasPoint(LASHeader header, double x, double y, double z, int intensity, byte returnInfo, byte pointClass, byte scanAngle, byte userData, byte extend00, short sourceID,
			int gpsTimeI, double gpsTimeD, int red, int green, int blue, int nir, byte[] bytes00) {
		// LASReader calls this for each point while process03 is reading; it relies on process03
		// having created the list.
		LASPoint lasPoint = new LASPoint(header, x, y, z, intensity, returnInfo, pointClass, scanAngle, userData, extend00, sourceID, gpsTimeI, gpsTimeD, red, green, blue, nir, bytes00);
		arrayListLasPoint.add(lasPoint);
	}

	/**
	 * KML保存ファイルを処理します。
	 */
	private void processSaveKml(Rect2d rect2d) {
		// 保存ファイル取得
		String kmlSaveFileName = lasToImage00Dialog.getSaveKml();
		// With no KML name nothing is saved.
		if (kmlSaveFileName == null || kmlSaveFileName.length() == 0) {
			return;
		}
		// A name ending in neither kml nor kmz gets .kml appended, e.g. area becomes area.kml
		// while area.kmz is kept.
		if (!StringUtil.isSameExtension(kmlSaveFileName, "kml")
				&& !StringUtil.isSameExtension(kmlSaveFileName, "kmz")) {
			kmlSaveFileName = kmlSaveFileName + ".kml";
		}
		File saveFile = new File(kmlSaveFileName);

		// 保存処理
		KMLSaveUtil.saveKmlFile("\u7BC4\u56F2", rect2d, lasToImage00Dialog.getCoordSystemNumber(), saveFile, landReport);
	}

	// 以下コンポーネント //////////////////////////////////////////////////

	/**
	 * オルソ画像作成のダイアログです。
	 */
	private LASToImage00Dialog lasToImage00Dialog;

}
