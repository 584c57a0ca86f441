/*
 * Loads fire and smoke animation frames and a parameter CSV from a FIRE_0 folder under the working
 * directory, then hands each CSV data row, along with all four frame arrays, to FireAndSmokeRow
 * for processing. initialize reads fire TGA, fire GIF, smoke TGA and smoke GIF frames in that
 * order. It stops at the first loader that returns null, so no row is processed unless every
 * folder and the CSV load. TGA frames are stored flipped vertically, while GIF frames are kept as
 * decoded. Each folder that loads fully, and the CSV, is recorded in the application's LandReport.
 */
package jp.co.welratro.application.common;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

import ixdefen.file.csv.CSVData;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.tga.TGAReader0;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.ErrorLog;

/**
 * <p>FireAndSmokeCsv
 * <p>FIRE_0フォルダからデータファイルを読み込みます
 */
public class FireAndSmokeCsv {

	private static final String FOLDER_MAIN = "FIRE_0";
	private static final String FOLDER_FIRE_TGA = "FIRE"; // 炎 TGAフレーム画像
	private static final String FOLDER_FIRE_GIF = "FIRE_gif"; // 炎 GIFフレーム画像
	private static final String FOLDER_SMOKE_TGA = "SMOKE"; // 煙 TGAフレーム画像
	private static final String FOLDER_SMOKE_GIF = "SMOKE_gif"; // 煙 GIFフレーム画像
	private static final String FILE_PARAMETER = "Parameter.csv"; // 設定ファイル

	public static void initialize(AppMediator ap) {
		Chk.wrt("FireAndSmokeCsv::initialize");
		LandReport landReport = ap.getLandReport();// 全体のレポート

		// A relative path, so FIRE_0 is looked up in the process's current working directory.
		File folderMain = new File(FOLDER_MAIN);
		if (!folderMain.exists()) {
			// Only a missing main folder shows a dialog to the user; every later failure in this
			// method is just logged before returning.
			ap.showWarningDialog("フォルダ「" + folderMain.getAbsolutePath() + "」がありません");

			return;
		}
		Chk.wrt("FireAndSmokeCsv::initialize folderMain " + folderMain.getAbsolutePath());

		// 炎用 フレーム画像データTGAファイルの読み込み
		BufferedImage[] bufferedImageFrameTga = readTgaFile0(folderMain, FOLDER_FIRE_TGA, ap);
		if (bufferedImageFrameTga == null) {
			ErrorLog.println("FireAndSmokeCsv::initialize null bufferedImageFrameTga");

			return;
		}

		// 炎用 フレーム画像データGIFファイルの読み込み
		BufferedImage[] bufferedImageFrameGif = readGifFile0(folderMain, FOLDER_FIRE_GIF, ap);
		if (bufferedImageFrameGif == null) {
			ErrorLog.println("FireAndSmokeCsv::initialize null bufferedImageFrameGif");

			return;
		}

		// 煙用 フレーム画像データTGAファイルの読み込み
		BufferedImage[] bufferedImageSmokeTga = readTgaFile0(folderMain, FOLDER_SMOKE_TGA, ap);
		if (bufferedImageSmokeTga == null) {
			ErrorLog.println("FireAndSmokeCsv::initialize null bufferedImageSmokeTga");

			return;
		}

		// 煙用 フレーム画像データGIFファイルの読み込み
		BufferedImage[] bufferedImageSmokeGif = readGifFile0(folderMain, FOLDER_SMOKE_GIF, ap);
		if (bufferedImageSmokeGif == null) {
			ErrorLog.println("FireAndSmokeCsv::initialize null bufferedImageSmokeGif");

			return;
		}

		// 設定ファイルの読み込み 各行ごとの設定値
		File fileParameter = new File(folderMain, FILE_PARAMETER);
		if (!fileParameter.exists()) {
			ErrorLog.println("FireAndSmokeCsv::initialize no file " + fileParameter.getAbsolutePath());

			return;
		}
		Chk.wrt("FireAndSmokeCsv::initialize file " + fileParameter.getAbsolutePath());

		// The same LandReport is passed so the CSV reader can record its own results there.
		CSVData csvData = CSVData.readCsvFile(fileParameter, ap.getLandReport());
		if (csvData == null) {
			ErrorLog.println("FireAndSmokeCsv::initialize null csvData " + fileParameter.getAbsolutePath());

			return;
		}

		// The count includes the header row, so a file with 5 rows yields data rows 1 to 4 and a
		// reported setting count of 4.
		int ii_max = csvData.getRowCount(); // 行数
		Chk.wrt("FireAndSmokeCsv::initialize rowCount=" + ii_max);

		// 1行目は見出しなので 2行目から開始
		for (int ii = 1; ii < ii_max; ii++) {
			String[] array = csvData.getString(ii);
			// The row index passed counts the header as row 0, so the first data row is numbered
			// 1. All rows share the same four frame arrays rather than copies of them.
			FireAndSmokeRow fireAndSmokeRow = new FireAndSmokeRow(ii, array, bufferedImageFrameTga,
					bufferedImageFrameGif, bufferedImageSmokeTga, bufferedImageSmokeGif, ap);

			// Rows are processed one at a time, in file order, inside this loop.
			fireAndSmokeRow.process00();
		}

		// 完了
		landReport.reportOpen(fileParameter, "設定の行数=" + (ii_max - 1));// 1行目は見出し
	}

	/**
	 * 指定フォルダのTGAファイルを読み込み 上下反転した画像の配列を返す
	 * 
	 * @param folderMain
	 * @param folderName
	 * @param ap
	 * @return 読み込めなければnull
	 */
	private static BufferedImage[] readTgaFile0(File folderMain ,String folderName, AppMediator ap) {
		File folderSub = new File(folderMain, folderName);
		if (!folderSub.exists()) {
			ErrorLog.println("FireAndSmokeCsv::readTgaFile0 no folderSub " + folderSub.getAbsolutePath());

			return null;
		}
		Chk.wrt("FireAndSmokeCsv::readTgaFile0 folderSub " + folderSub.getAbsolutePath());

		// listFiles returns subfolders and other files too. Every entry must decode, and the
		// entries are sorted by name so each frame's index follows name order.
		File[] file = folderSub.listFiles();
		// listFiles returns null when the path is not a directory or cannot be read.
		if ((file == null) || (file.length == 0)) {
			ErrorLog.println("FireAndSmokeCsv::readTgaFile0 no file in " + folderSub.getAbsolutePath());

			return null;
		}
		// File ordering compares path names as strings, so a file named f10 sorts before f2 and
		// gets the lower frame index.
		Arrays.sort(file);
		Chk.wrt("FireAndSmokeCsv::readTgaFile0 file.length " + file.length);
		BufferedImage[] buffImag = new BufferedImage[file.length];

		for (int ii = 0; ii < file.length; ii++) {
			buffImag[ii] = TGAReader0.readTgaFile(file[ii]);
			if (buffImag[ii] == null) {
				ErrorLog.println(
						"FireAndSmokeCsv::readTgaFile0 null BufferedImage for ii=" + ii + " " + folderSub.getAbsolutePath());

				// One undecodable entry discards the whole folder, even if earlier frames have
				// already been read.
				return null;
			}

			// The flipped copy replaces the decoded image, so the array only ever holds flipped
			// frames.
			buffImag[ii] = ImageUtil.createFlipVertical(buffImag[ii]);
		}

		// 完了
		ap.getLandReport().reportOpen(folderSub, "画像ファイル数=" + file.length);
		return buffImag;
	}

	private static void readTgaFile1(BufferedImage buffImag) {
		int width = buffImag.getWidth();
		int height = buffImag.getHeight();

		// 着目点RGB値の走査 判定
		int rgb;
		int jj_dark = 0;
		for (int ii_w = 0; ii_w < width; ii_w++) {
			for (int ii_h = 0; ii_h < height; ii_h++) {
				rgb = buffImag.getRGB(ii_w, ii_h);
				int rr = (rgb >> 16) & 0xff;
				int gg = (rgb >> 8) & 0xff;
				int bb = (rgb >> 0) & 0xff;
				if ((rr < 10) && (gg < 10) && (bb < 10)) {
					ColorUtil.calcARGB(0, rr, gg, bb);
					buffImag.setRGB(ii_w, ii_h, rgb);
					jj_dark++;
				}
			}
		}
	}

	/**
	 * 指定フォルダのGIFファイルを読み込み 
	 * 
	 * @param folderMain
	 * @param folderName
	 * @param ap
	 * @return 読み込めなければnull
	 */
	private static BufferedImage[] readGifFile0(File folderMain ,String folderName, AppMediator ap) {
		File folderSub = new File(folderMain, folderName);
		if (!folderSub.exists()) {
			ErrorLog.println("FireAndSmokeCsv::readGifFile0 no folderSub " + folderSub.getAbsolutePath());

			return null;
		}
		Chk.wrt("FireAndSmokeCsv::readGifFile0 folderSub " + folderSub.getAbsolutePath());

		// As with TGA, every entry, including subfolders or other files, must decode, or the whole
		// folder is rejected.
		File[] file = folderSub.listFiles();
		if ((file == null) || (file.length == 0)) {
			ErrorLog.println("FireAndSmokeCsv::readGifFile0 no file in " + folderSub.getAbsolutePath());

			return null;
		}
		// Sorting by name here too keeps each GIF frame's index consistent with its file name
		// order.
		Arrays.sort(file);
		Chk.wrt("FireAndSmokeCsv::readGifFile0 file.length " + file.length);
		BufferedImage[] buffImag = new BufferedImage[file.length];

		for (int ii = 0; ii < file.length; ii++) {

			// ImageIO.read throws IOException on a read error and returns null when no installed
			// reader accepts the file; both cases make this method return null.
			try {
				//ファイルからBufferedImageへの読み込み。
				buffImag[ii] = ImageIO.read(file[ii]); 
			} catch (IOException e) {
				Chk.wrt("FireAndSmokeCsv::readGifFile0 fail ii=" + ii + " " + file[ii].getAbsolutePath());
				e.printStackTrace();
				return null;
			}
			
			if (buffImag[ii] == null) {
				ErrorLog.println(
						"FireAndSmokeCsv::readGifFile0 null BufferedImage for ii=" + ii + " " + folderSub.getAbsolutePath());

				return null;
			}
		}

		// 完了
		ap.getLandReport().reportOpen(folderSub, "画像ファイル数=" + file.length);
		return buffImag;
	}
}
