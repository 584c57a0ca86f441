/*
 * Turns the points of one LAS file, or of every LAS file listed from a folder, into an RGB ortho
 * image whose pixel side is the dialog's sampling pitch, and writes a world file beside each saved
 * image. processDialog or processDialogForBatch must run first, because they create the dialog
 * that the later steps read for the pitch, the paths, the image format and the low-point option.
 * process00 runs process01, process02 and process03 in turn, and process03 checks the input and
 * output paths and then calls process20 once per LAS file. process20 fills a DataSet, which keeps
 * the colour of the highest point for each pixel (or the lowest, if the option is set), then saves
 * the image and adds one result entry.
 */
package ixdefen.main.las;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import ixdefen.file.image.ImageTrial;
import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.tfw.TFWDataUtil;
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
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * 点群のLASファイルからRGBのオルソ画像を作成する（TFWも作成する）。
 */
public class LASToImage04Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**
	 * メニュー項目名_0
	 */
	static public final String MENU_NAME_0 = "LASからRGBのオルソ画像作成(ファイル別)";

	/**
	 * メニュー項目名_1
	 */
	static public final String MENU_NAME_1 = "LAS→画像へ変換";

	/**
	 * プロセスダイアログ
	 */
	private LASToImage04Dialog lasToImage04Dialog;

	/**
	 * 出力する範囲の小数点以下の桁数
	 */
	private static final int DECIMAL_PLACE_3 = 3;

	/**
	 * コンストラクタ
	 *
	 * @param text
	 *            メニューテキスト
	 * @param useAccelarator
	 *            加速キーを使用するか
	 * @param appMediator
	 *            アプリケーションの媒介クラス
	 */
	public LASToImage04Action(String text, boolean useAccelarator, AppMediator appMediator) {
		super(text, useAccelarator, appMediator);
	}

	/**
	 * ライセンスがあるかチェックする
	 */
	private void processCheckLicense() {
		// This method only sets the flag to true and never clears it.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 * プロセスダイアログ
	 *
	 * @return false ダイアログをキャンセルしたときに false を返す
	 */
	@Override
	public boolean processDialog() {
		// ライセンスのチェック
		processCheckLicense();
		if (!hasLicense) {
			// Without a licence the user must confirm before going on, and declining ends the
			// action before the dialog is built or shown.
			if (!appMediator.showConfirmDialog(menuName, "ライセンスが設定されていないので、一部の情報を改変します")) {
				return false;
			}
		}

		String helpFileName = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログはコンストラクターでなく、このメソッドで初期化すること

		// lasToImageDialog変数をインスタンス化していなかったらnullポインタ例外が出てくるので初期化
		if (lasToImage04Dialog == null) {
			// ダイアログのインスタンス作成
			lasToImage04Dialog = new LASToImage04Dialog(menuName, helpFileName, null, appMediator);
			// ダイアログの初期化、前回のダイアログの設定値などを読み込む
			lasToImage04Dialog.initialize();
			lasToImage04Dialog.pack();
			lasToImage04Dialog.setLocationToCenter(landFrame);
		} else {
			// On reuse the same dialog is only initialised again, so pack and centring happen only
			// the first time.
			lasToImage04Dialog.initialize();
		}
		lasToImage04Dialog.setVisible(true);

		// cancelならfalseを返す
		if (!lasToImage04Dialog.isOK()) {
			// A cancelled dialog returns false, so the process chain does not run.
			return false;
		}
		return true;
	}

	/**
	 * プロセスダイアログ
	 *
	 * @param selectedFile
	 *            選択したファイル
	 * @param reportable
	 *            帳票表示
	 */
	public void processDialogForBatch(File selectedFile, Reportable reportable) {
		// ライセンスのチェック
		processCheckLicense();

		String helpFileName = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログはコンストラクターでなく、このメソッドで初期化すること

		// lasToImageDialog変数をインスタンス化していなかったらnullポインタ例外が出てくるので初期化
		if (lasToImage04Dialog == null) {
			// ダイアログのインスタンス作成
			lasToImage04Dialog = new LASToImage04Dialog(menuName, helpFileName, selectedFile, appMediator);
			// ダイアログの初期化、前回のダイアログの設定値などを読み込む
			lasToImage04Dialog.initialize();
			lasToImage04Dialog.pack();
			lasToImage04Dialog.setLocationToCenter(landFrame);
		} else {
			// The dialog is never shown on this batch path. On reuse, updateIni first passes in
			// the batch file and then initialize reloads the settings, whereas on first creation
			// the file goes through the constructor.
			lasToImage04Dialog.updateIni(true, selectedFile);
			lasToImage04Dialog.initialize();
		}
	}

	/**
	 * プロセス 最初に呼べ
	 *
	 * @param las
	 *            LAS
	 * @param resultInfo
	 *            検査結果
	 * @param rect3dWhole
	 *            3d矩形
	 * @return 常に true を返す。但し設定値にミスがある場合、処理はしない。
	 */
	@Override
	public boolean process00(CheckInfo las, CheckInfo resultInfo, Rect3d rect3dWhole) {
		// プロセス１
		process01(las, resultInfo, rect3dWhole);
		// Returns true even when process03 stops early after reporting a path error.
		return true;
	}

	/**
	 * プロセス１
	 *
	 * @param las
	 *            LAS
	 * @param resultInfo
	 *            検査結果
	 * @param rect3dWhole
	 *            3d矩形
	 */
	private void process01(CheckInfo las, CheckInfo resultInfo, Rect3d rect3dWhole) {
		// ライセンスチェック
		if (!hasLicense) {
			int errorLevel = 4;
			// A missing licence is only reported at level 4, and the conversion still goes ahead.
			landReport.report(errorLevel, menuName + " - ライセンスが設定されていません");
		}
		// プロセス２
		process02(las, resultInfo, rect3dWhole);
	}

	/**
	 * プロセス２
	 *
	 * @param las
	 *            LAS
	 * @param resultInfo
	 *            検査結果
	 * @param rect3dWhole
	 *            3d矩形
	 */
	private void process02(CheckInfo las, CheckInfo resultInfo, Rect3d rect3dWhole) {
		// 保存する画像の１ドットあたりの画像サイズ(メートル)
		double samplingPitch = lasToImage04Dialog.getSamplingPitch();
		// 帳票に１ドットあたりの画像サイズを報告
		int errorLevelInfo = 3;
		// This is reported at level 3, while the path errors in process03 use level 4.
		landReport.report(errorLevelInfo, "保存する画像の１ドットの幅と高さ = " + samplingPitch + " メートル");
		// プロセス3
		process03(las, resultInfo, rect3dWhole);
	}

	/**
	 * プロセス３
	 *
	 * @param las
	 *            LAS
	 * @param resultInfo
	 *            検査結果
	 * @param rect3dWhole
	 *            3d矩形
	 */
	private void process03(CheckInfo las, CheckInfo resultInfo, Rect3d rect3dWhole) {
		File[] lasFiles;
		// This stays null when no output path is given, in which case each image is built in
		// memory but not saved, and no TFW file or result entry is made.
		File[] opAls = null;
		// File mode gives exactly one input file, and folder mode takes every file returned by
		// listupLasFiles.
		if (lasToImage04Dialog.isFileOrFolderFile()) {
			// 入力LASファイル
			{
				String openLasFile = lasToImage04Dialog.getOpenLas();
				if (openLasFile == null || openLasFile.length() == 0) {
					// エラーレベル
					int errorLevel = 4;
					// エラーメッセージ
					String errorMessage;
					errorMessage = "入力ファイルが指定されていません";
					landReport.report(errorLevel, errorMessage);
					return;
				}
				lasFiles = new File[1];
				lasFiles[0] = new File(openLasFile);
				if (!lasFiles[0].exists()) {
					// エラーレベル
					int errorLevel = 4;
					// エラーメッセージ
					String errorMessage;
					errorMessage = lasFiles[0].getAbsolutePath() + " ファイルがありません";
					landReport.report(errorLevel, errorMessage);
					return;
				}
				if (!lasFiles[0].isFile()) {
					// エラーレベル
					int errorLevel = 4;
					// エラーメッセージ
					String errorMessage;
					errorMessage = lasFiles[0].getAbsolutePath() + " ファイルではありません";
					landReport.report(errorLevel, errorMessage);
					return;
				}
			}

			// 出力画像ファイル
			{
				String saveImgFile = lasToImage04Dialog.getSaveImg();
				// An empty output path is not treated as an error; it only leaves opAls null.
				if (saveImgFile != null && saveImgFile.length() > 0) {
					opAls = new File[1];
					opAls[0] = new File(saveImgFile);
				}
			}

		} else {
			String openLasFile = lasToImage04Dialog.getOpenLas();
			if (openLasFile == null || openLasFile.length() == 0) {
				// エラーレベル
				int errorLevel = 4;
				// エラーメッセージ
				String errorMessage;
				errorMessage = "入力フォルダが指定されていません";
				landReport.report(errorLevel, errorMessage);
				return;
			}
			File srcFolder = new File(openLasFile);
			if (!srcFolder.exists()) {
				// エラーレベル
				int errorLevel = 4;
				// エラーメッセージ
				String errorMessage;
				errorMessage = openLasFile + " フォルダがありません";
				landReport.report(errorLevel, errorMessage);
				return;
			}
			if (!srcFolder.isDirectory()) {
				// エラーレベル
				int errorLevel = 4;
				// エラーメッセージ
				String errorMessage;
				errorMessage = openLasFile + " はフォルダではありません";
				landReport.report(errorLevel, errorMessage);
				return;
			}
			lasFiles = LASFileUtil.listupLasFiles(srcFolder, landReport);
			// A null list means the helper has already written to the report, so nothing more is
			// added here.
			if (lasFiles == null) {
				// nullを返す時は、レポートへの出力済み
				return;
			}

			// 出力画像ファイルのリストアップ
			String saveImgFolder = lasToImage04Dialog.getSaveImg();
			if (saveImgFolder != null && saveImgFolder.length() > 0) {
				File dstFolder = new File(saveImgFolder);
				if (!dstFolder.exists()) {
					// エラーレベル
					int errorLevel = 4;
					// エラーメッセージ
					String errorMessage;
					errorMessage = saveImgFolder + " フォルダがありません";
					landReport.report(errorLevel, errorMessage);
					return;
				}
				if (!dstFolder.isDirectory()) {
					// エラーレベル
					int errorLevel = 4;
					// エラーメッセージ
					String errorMessage;
					errorMessage = saveImgFolder + " はフォルダではありません";
					landReport.report(errorLevel, errorMessage);
					return;
				}
				String imageFormat = lasToImage04Dialog.getImageFormat();
				opAls = new File[lasFiles.length];
				// Each output name is the input name without its extension plus the chosen format.
				// For example, area1.las with format png becomes area1.png in the output folder.
				for (int i = 0; i < lasFiles.length; i++) {
					// 拡張子なしファイル名
					String bodyName = StringUtil.getBodyName(lasFiles[i].getName());
					// 画像ファイルオブジェクト
					opAls[i] = new File(dstFolder, bodyName + "." + imageFormat);
				}
			}
		}

		// 変換処理
		{
			// LAS毎に繰り返す
			for (int i = 0; i < lasFiles.length; i++) {
				// 経過表示文字列
				measureString0 = (i + 1) + " / " + lasFiles.length + " " + lasFiles[i].getName();
				// opAls shares indexes with lasFiles, so opAls[i] is the output for lasFiles[i],
				// and measureString0 holds the progress text for the current file.
				process20(lasFiles[i], opAls == null ? null : opAls[i], las, resultInfo);
				// 経過通知
				appMediator.showReportLastRow();
				appMediator.updateMemoryStatus();
			}
		}
	}

	/**
	 * プロセス２０
	 *
	 * @param lasFile
	 *            LAS
	 * @param opImgFile
	 *            画像ファイル
	 * @param las
	 *            LASクラスリスト
	 * @param resultInfo
	 *            検査結果
	 */
	private void process20(File lasFile, File opImgFile, CheckInfo las, CheckInfo resultInfo) {
		// The whole file is read and its points kept in memory. A null result or a null point
		// array skips this file with only an error-log line.
		LASData lasData0 = LASReaderUtil.readLasFile(lasFile, null, landReport, false,
				appMediator.getLandFrame());
		// 入力LASファイルの点群
		if (lasData0 == null) {
			ErrorLog.println("LASToImage04Action::process11 null lasData");
			return;
		}

		// 入力LASファイルの点群2
		LASPoint[] lasPoint0 = lasData0.getLasPoint();
		if (lasPoint0 == null) {
			ErrorLog.println("LASToImage04Action::process20 null lasPoint0");
			return;
		}

		appMediator.updateMemoryStatus();

		// 保存する画像の１ドットあたりの画像サイズ(メートル)
		double samplingPitch = lasToImage04Dialog.getSamplingPitch();

		// 入力ファイルのｘｙ座標の点群の矩形範囲
		Rect2d rect2dImage = new Rect2d();
		// The xy bounds come from the raw points and are then adjusted by expandRoundXy with the
		// pitch on both axes. The pixel counts below come from these adjusted bounds, not the raw
		// ones.
		rect2dImage.expand(lasPoint0);

		// 端数処理
		rect2dImage.expandRoundXy(samplingPitch, samplingPitch);
		Chk.wrt("\"LASToImage04Action::process20 rect2dImage.minX = " + rect2dImage.minX);
		Chk.wrt("\"LASToImage04Action::process20 rect2dImage.maxX = " + rect2dImage.maxX);
		Chk.wrt("\"LASToImage04Action::process20 rect2dImage.minY = " + rect2dImage.minY);
		Chk.wrt("\"LASToImage04Action::process20 rect2dImage.maxY = " + rect2dImage.maxY);

		// 画像上の一辺の画素数
		int imageSizeX = (int) ((rect2dImage.maxX - rect2dImage.minX) / samplingPitch + 0.001);
		// The pixel count per axis is the extent divided by the pitch, truncated. The 0.001
		// absorbs floating error: an extent of 100.0 m at 0.5 m that computes as 199.9999 becomes
		// 200.0009 and truncates to 200, not 199.
		int imageSizeY = (int) ((rect2dImage.maxY - rect2dImage.minY) / samplingPitch + 0.001);

		// No image is allocated yet; the image and the elevation grid are created when the first
		// point inside the bounds arrives.
		DataSet dataSet = new DataSet(rect2dImage, imageSizeX, imageSizeY);
		appMediator.updateMemoryStatus();

		// 点群（座標、色）
		{
			// 計測する点群の数
			measureCountAll = lasPoint0.length;
			// 点群で繰り返す
			for (int n0 = 0; n0 < lasPoint0.length; n0++) {
				// 1点の処理
				measureCountCurrent = n0;

				// 処理済みの点の数 / 点群(入力LAS)の点の数
				measureString1 = Fmt.insertComma(n0) + " / " + Fmt.insertComma(lasPoint0.length);

				// Every point is passed to the DataSet, which ignores points outside the bounds. A
				// false return means the image could not be allocated, so this file is dropped
				// without saving or adding a result.
				int color = lasPoint0[n0].getRGB(false);
				boolean status = dataSet.setColor(lasPoint0[n0].x, lasPoint0[n0].y, lasPoint0[n0].z, color);
				if (!status) {
					return;
				}
			}
		}
		appMediator.updateMemoryStatus();

		// 画像ファイル
		if (opImgFile != null) {
			// 画像に文章を描く
			ImageTrial.drawStringTrial(dataSet.bufferedImage, hasLicense);

			try {
				String file_type = lasToImage04Dialog.getImageFormat();
				// ImageIO.write returns false when it has no writer for the format name. That case
				// is reported at level 4, and like an IOException it skips the TFW file and the
				// result entry.
				if (!ImageIO.write(dataSet.bufferedImage, file_type, opImgFile)) {
					int errorLevel = 4;
					landReport.report(errorLevel, opImgFile.getAbsolutePath() + " 画像を " + file_type + " 形式で保存できません");
					return;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}

			// 画像ファイルの保存を帳票に報告する
			String comment = imageSizeX + "x" + imageSizeY;
			landReport.reportSave(opImgFile, comment);

			// TFWファイル
			{
				// The world file uses the same bounds and pixel counts as the image, so its pixel
				// size is the extent divided by the pixel count.
				TFWDataUtil.writeWorldFile(opImgFile, dataSet.rect2dImage, dataSet.imageSizeX, dataSet.imageSizeY, landReport);
			}

			// The result entry uses the adjusted bounds as its outline and the point from
			// createPoint3d as its display point.
			Polyline3d boundPolyline = rect2dImage.createPolyline3d();
			Point3d showPoint = rect2dImage.createPoint3d();

			String wTrimLimtX = Fmt.fmt(rect2dImage.maxX - rect2dImage.minX, DECIMAL_PLACE_3);
			String wTrimLimtY = Fmt.fmt(rect2dImage.maxY - rect2dImage.minY, DECIMAL_PLACE_3);
			// The reported extent is that of the adjusted bounds. For example, it reads 100.000 x
			// 50.000 m beside 200 x 100 dot at a 0.5 m pitch.
			String s1 = opImgFile.getName() + " 点の範囲 = " + wTrimLimtX + " x " + wTrimLimtY + " m";
			String s2 = " 出力画像 = " + imageSizeX + " x " + imageSizeY + " dot";
			String s3 = s1 + s2;
			// consecutiveConfirm numbers the result entries and is incremented before each add. It
			// is not reset here, so numbering runs on across the files.
			consecutiveConfirm++;
			// 検査結果に追加する
			resultInfo.addInfo(consecutiveConfirm, s3, boundPolyline, showPoint, boundPolyline);
		}
	}

	/**
	 * データセット１ファイル分
	 */
	private class DataSet {
		/**
		 * ｘｙ座標の点群のの矩形範囲　メートル単位
		 */
		final Rect2d rect2dImage;

		/**
		 * 画像上の一辺のピクセル数
		 */
		final int imageSizeX, imageSizeY;

		/**
		 * ｘｙｚ座標の点群の矩形範囲　メートル単位
		 */
		Rect3d rect3dPoint = new Rect3d();

		/**
		 * 下側の点を優先する
		 */
		boolean isHoldUnder;

		/**
		 * 画像上にプロットした点の数
		 */
		int countDot = 0;

		/**
		 * 画像オブジェクト
		 */
		BufferedImage bufferedImage = null;

		/**
		 * １画素あたりの標高
		 */
		private float elevation[][];

		/**
		 * コンストラクタ
		 *
		 * @param rectImage
		 *            ｘｙ座標の点群の範囲
		 * @param sizeX
		 *            出力画像のX幅(dot)
		 * @param sizeY
		 *            出力画像のY幅(dot)
		 */
		DataSet(Rect2d rectImage, int sizeX, int sizeY) {
			// The low-point option is read from the dialog once per file, when the DataSet is
			// built.
			isHoldUnder = lasToImage04Dialog.isHoldUnder();
			this.rect2dImage = rectImage;
			this.imageSizeX = sizeX;
			this.imageSizeY = sizeY;
		}

		/**
		 * 初期化 ここはｒｇｂのみの作成
		 *
		 * @return true=正常
		 */
		private boolean initialize() {
			// 既に初期化されている場合
			if (bufferedImage != null) {
				// Allocation happens once, and later calls return at once.
				return true;
			}

			// 画像オブジェクト
			try {
				// A NegativeArraySizeException from allocating the image is caught and reported at
				// level 4. The false return then stops the current file.
				bufferedImage = new BufferedImage(imageSizeX, imageSizeY, BufferedImage.TYPE_INT_ARGB);
			} catch (NegativeArraySizeException e) {
				Chk.wrt("LASToImage04Action::DataSet::initialize file size is too large");
				int errorLevel = 4;
				String errorMessage = "保存する画像のサイズ " + imageSizeX + " x " + imageSizeY + " が大きすぎます";
				landReport.report(errorLevel, errorMessage);
				return false;
			}
			// 画像を白くクリアする
			for (int y = 0; y < imageSizeY; y++) {
				for (int x = 0; x < imageSizeX; x++) {
					bufferedImage.setRGB(x, y, 0xffffff); // 白
				}
			}

			// 標高データを標高最大にクリアする
			elevation = new float[imageSizeX][];
			// elevation is indexed [x][y], the reverse of image row order. Float.MAX_VALUE marks a
			// pixel that has no point yet.
			for (int x = 0; x < imageSizeX; x++) {
				elevation[x] = new float[imageSizeY];
				for (int y = 0; y < imageSizeY; y++) {
					elevation[x][y] = Float.MAX_VALUE;
				}
			}
			return true;
		}

		/**
		 * 色をセットする
		 *
		 * @param x
		 *            x座標
		 * @param y
		 *            y座標
		 * @param z
		 *            z座標
		 * @param rgb
		 *            色
		 */
		boolean setColor(double x, double y, double z, int rgb) {
			// Points outside the bounds return true so the caller keeps going; only a failed
			// allocation returns false.
			if (x < rect2dImage.minX) {
				return true;
			}
			if (y < rect2dImage.minY) {
				return true;
			}
			if (x > rect2dImage.maxX) {
				return true;
			}
			if (y > rect2dImage.maxY) {
				return true;
			}
			if (bufferedImage == null) {
				boolean status = initialize();
				if (!status) {
					return false;
				}
			}

			// Each coordinate becomes a 0 to 1 fraction of the extent. x is then rounded to the
			// nearest pixel, and y is flipped because image rows grow downward.
			double pointX = (x - rect2dImage.minX) / (rect2dImage.maxX - rect2dImage.minX);
			double pointY = (y - rect2dImage.minY) / (rect2dImage.maxY - rect2dImage.minY);
			// 画像上の座標に変換する
			int iX = (int) (imageSizeX * pointX + 0.5);
			// Example with 200 pixels over 100 m: y at maxY gives 0 - 0.5 = -0.5, which truncates
			// to row 0; y at minY gives 199.5, which is row 199; x at maxX gives 200.5, which is
			// column 200 and is pulled back to 199 by the clamp below.
			int iY = (int) (imageSizeY * (1 - pointY) - 0.5);

			// 画像の範囲内に収める
			if (iX < 0) {
				// The clamp keeps edge points, such as those lying exactly on maxX, on the last
				// pixel instead of outside the array.
				iX = 0;
			}
			if (iY < 0) {
				iY = 0;
			}
			if (iX >= imageSizeX) {
				iX = imageSizeX - 1;
			}
			if (iY >= imageSizeY) {
				iY = imageSizeY - 1;
			}

			// ｚ値が最大（isHoldUnderなら最小）のドットを採用する
			boolean isDraw = false;
			// The first point to reach a pixel is always drawn and counted in countDot. A later
			// point replaces it only if strictly higher, or strictly lower with isHoldUnder, so on
			// equal z the earlier point stays.
			if (elevation[iX][iY] == Float.MAX_VALUE) {
				isDraw = true;
				countDot++;
			} else {
				if (isHoldUnder) {
					if (z < elevation[iX][iY]) {
						isDraw = true;
					}
				} else {
					if (z > elevation[iX][iY]) {
						isDraw = true;
					}
				}
			}
			if (isDraw) {
				// z is stored as a float, so later comparisons use the rounded value.
				elevation[iX][iY] = (float) z;
				bufferedImage.setRGB(iX, iY, rgb);
				// rect3dPoint grows only from points that were drawn, not from every point inside
				// the bounds.
				rect3dPoint.expand(x, y, z);
			}
			return true;
		}

	}

}
