/*
 * Builds a row of joined images from one folder of JPEG frames. A vertical band from the centre of
 * each frame is laid side by side on a long virtual strip, and that strip is cut into output JPEGs
 * of a fixed width. Band widths come from a CSV, where gaps take the previous width, and a single
 * polyline from an optional DXF can override them; the computed positions can be written to a
 * second CSV. processDialog checks the dialog input, then process00 runs process01, which reads
 * the first frame's size, builds the DataSet table through the fixed chain readTranslateCsv0 to
 * readTranslateCsv4, and passes it to process02 and process03 to fill and save each output.
 * Entries in the table hold state between output images, so outputs must be built in ascending
 * order.
 */
package ixdefen.main.imgt;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.image.ImageFileUtil;
import ixdefen.file.image.ImageUtil;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dxf.DXFReadUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 画像連結画像連結作成.
 */
public class IMGT2JointSingle3Action extends WelraTroAction {

	/** SerialVersionUID. */
	private static final long serialVersionUID = 1L;

	/** MENU_NAME. */
	private static final String MENU_NAME = "連続画像作成(1カメラ)3";

	/** DXF_HORIZONTAL_RATIO. */
	private static final double DXF_HORIZONTAL_RATIO = 0.1;

	/** EXTRACT_WIDTH_SAME_TO. */
	private static final int EXTRACT_WIDTH_SAME_TO = -1;

	/** imgt2JointSingle3Dialog. */
	private IMGT2JointSingle3Dialog imgt2JointSingle3Dialog = null;

	/**
	 * インスタンスを構築する。
	 * @param appMediator AppMediator
	 */
	public IMGT2JointSingle3Action(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	/**
	 * 画面を開く状態で動作する時、オーバーライドして値を設定する。画面は開けない場合(default)本メソットはオーバーライド不要。
	 * @return 画面を開いた時、OKならtrue、キャンセルならfalse
	 */
	@Override
	public boolean processDialog() {
		LandFrame landFrame = appMediator.getLandFrame();
		//ダイアログ
		if (imgt2JointSingle3Dialog == null) {
			// Created, packed and centred only on the first run; later runs reuse the same dialog
			// and only call initialize again.
			imgt2JointSingle3Dialog = new IMGT2JointSingle3Dialog(MENU_NAME, appMediator);
			imgt2JointSingle3Dialog.initialize();
			imgt2JointSingle3Dialog.pack();
			imgt2JointSingle3Dialog.setLocationToCenter(landFrame);
		} else {
			imgt2JointSingle3Dialog.initialize();
		}
		imgt2JointSingle3Dialog.setVisible(true);
		// A cancelled dialog ends here with false; only a confirmed one goes on to the input
		// folder check.
		if (!imgt2JointSingle3Dialog.isOK()) {
			//キャンセルなのでreturn
			return false;
		}

		//JPG開くフォルダ
		String openJpg = imgt2JointSingle3Dialog.getOpenJpg();
		// Only the input folder is checked at this point; the output folder and the CSV are
		// checked later, in process01 and readTranslateCsv0.
		if (openJpg == null || openJpg.length() == 0) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return false;
		}
		File fileJpgs = new File(openJpg);
		if (!fileJpgs.exists()) {
			appMediator.showWarningDialog("フォルダ[" + openJpg + "]がありません");
			return false;
		}
		return true;
	}

	/**
	 * 本処理。
	 * @param selectCheckInfo 選択側のCheckInfo
	 * @param cursorCheckInfo 対象側のCheckInfo
	 * @param edit GeoStateEdit
	 * @return 成功したらtrue、失敗したらfalse
	 */
	@Override
	public boolean process00(CheckInfo selectCheckInfo, CheckInfo cursorCheckInfo, GeoStateEdit edit) {

		// Returns true even when process01 stops early, because process01 returns nothing and
		// reports its own problems.
		this.process01();

		//return
		return true;
	}

	/**
	 * 連結画像処理。
	 */
	private void process01() {
		//JPG開くフォルダ
		String openJpg = imgt2JointSingle3Dialog.getOpenJpg();
		// The input check is repeated because this path reads the values from the dialog again.
		if (openJpg == null || openJpg.length() == 0) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return;
		}
		File fileJpgs = new File(openJpg);
		if (!fileJpgs.exists()) {
			appMediator.showWarningDialog("ファイル[" + openJpg + "]がありません");
			return;
		}
		//JPGファイル列挙
		File[] jpgs = ImageFileUtil.listupImageFiles("jpg", fileJpgs, landReport);
		if (jpgs == null) {
			return;
		}

		//保存フォルダ
		File saveJpg = null;
		String saveJpgName = imgt2JointSingle3Dialog.getSaveJpg();
		if (saveJpgName != null && saveJpgName.length() > 0) {
			saveJpg = new File(saveJpgName);
			if (!saveJpg.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveJpg + "]がありません");
				return;
			}
		}
		if (saveJpg == null) {
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return;
		}

		//BufferedImageイメージ取得
		BufferedImage bufferedImage;
		try {
			// The first frame's width and height become widthSrc and heightSrc, which centre every
			// band and set the height of every output; a null from ImageIO.read, meaning no reader
			// could decode the file, also ends the run.
			bufferedImage = ImageIO.read(jpgs[0]);
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
		if (bufferedImage == null) {
			return;
		}
		int widthSrc = bufferedImage.getWidth();
		int heightSrc = bufferedImage.getHeight();

		//CSV読み込み
		DataSet[] dataSet = this.readTranslateCsv0(widthSrc);
		if (dataSet == null) {
			Chk.wrt(this.getClass().getSimpleName() + "::process01 null dataSet");
			return;
		}

		//処理
		this.process02(dataSet, widthSrc, heightSrc, jpgs, saveJpg);
		this.appMediator.showReportLastRow();
	}

	/**
	 * プロセス.
	 * @param dataSet DataSet[]
	 * @param widthSrc int
	 * @param heightSrc int
	 * @param jpgs File[]
	 * @param saveJpg saveJpg
	 */
	private void process02(DataSet[] dataSet, int widthSrc, int heightSrc, File[] jpgs, File saveJpg) {
		Chk.wrt(this.getClass().getSimpleName() + "::process02 called");
		int widthSave = imgt2JointSingle3Dialog.getWidthOfSave();
		Chk.wrt(this.getClass().getSimpleName() + "::process02 widthSave=" + widthSave);
		// Number of outputs that cover the strip up to the last entry's end. Example: posWholeTerm
		// 2499 with widthSave 1000 gives 2499 / 1000 + 1 = 3 files.
		int countSaves = dataSet[dataSet.length - 1].posWholeTerm / widthSave + 1;
		Chk.wrt(this.getClass().getSimpleName() + "::process02 posWholeTerm=" + dataSet[dataSet.length - 1].posWholeTerm);
		Chk.wrt(this.getClass().getSimpleName() + "::process02 countFile=" + countSaves);
		// These are progress values: measureCanceled is checked only after an image is saved, so a
		// cancel takes effect between images.
		measureCountAll = countSaves;
		for (int i = 0; i < countSaves; i++) {
			String jpgSave = Fmt.fmtZero(i + 1, 5) + ".jpg";
			measureCountCurrent = i;
			measureString0 = (i + 1) + " / " + countSaves + " " + jpgSave;
			// Output i covers strip positions i*widthSave to i*widthSave+widthSave-1, e.g.
			// 1000..1999 for i = 1 and widthSave 1000.
			int widthInitDst = i * widthSave;
			int widthTermDst = widthInitDst + widthSave - 1;
			// A new TYPE_INT_RGB image starts black, so any columns that no band reaches stay
			// black.
			BufferedImage bufferedImage = new BufferedImage(widthSave, heightSrc, BufferedImage.TYPE_INT_RGB);

			// One frame that fails to read stops this output and all later ones; files already
			// saved remain.
			if (!process03(widthSrc, heightSrc, widthInitDst, widthTermDst, dataSet, jpgs, bufferedImage)) {
				landReport.report(Reportable.WARNING, jpgSave + "の作成中に画像の読み込みでエラーが発生しました");
				this.appMediator.showReportLastRow();
				return;
			}

			File fileSaved = new File(saveJpg, jpgSave);
			ImageUtil.saveImageFile(bufferedImage, fileSaved, landReport);
			landReport.report(Reportable.REPORT, "保存 " + fileSaved.getAbsolutePath());
			this.appMediator.showReportLastRow();
			if (this.measureCanceled) {
				return;
			}
		}
	}

	/**
	 * プロセス.
	 * @param widthSrc int
	 * @param heightSrc int
	 * @param widthInitDst int
	 * @param widthTermDst int
	 * @param dataSet DataSet[]
	 * @param jpgs File[]
	 * @param bufferedImage BufferedImage
	 * @return boolean
	 */
	private boolean process03(int widthSrc, int heightSrc, int widthInitDst, int widthTermDst, DataSet[] dataSet, File[] jpgs, BufferedImage bufferedImage) {
		Chk.wrt(this.getClass().getSimpleName() + "::process03 indexInit=" + widthInitDst + " indexTerm=" + widthTermDst);
		// The shift picks which frame feeds entry i: with a shift of 2, entry 0 is cut from
		// jpgs[2].
		int frameShiftCount = imgt2JointSingle3Dialog.getFrameShiftCount();//0,1,2
		imgt2JointSingle3Dialog.getWidthOfSave();

		for (int i = 0; i < dataSet.length; i++) {
			// Only entries whose strip range overlaps this output's range are drawn; getOverlap
			// returns null when the two ranges share no position.
			if (Geom1d.getOverlap(widthInitDst, widthTermDst, dataSet[i].posWholeInit, dataSet[i].posWholeTerm) == null) {
				continue;
			}

			int j = i + frameShiftCount;//0,1,2
			// An entry whose shifted frame index falls outside the file list is skipped, so with a
			// shift the last entries get no image.
			if (j < 0 || jpgs.length <= j) {
				continue;
			}

			BufferedImage bufferedImageOpen = null;
			try {
				bufferedImageOpen = ImageIO.read(jpgs[j]);
			} catch (IOException e1) {
				e1.printStackTrace();
				return false;
			}
			if (bufferedImageOpen == null) {
				return false;
			}
			int widthOpen = bufferedImageOpen.getWidth();
			int heightOpen = bufferedImageOpen.getHeight();
			// Size mismatches are only reported. Copying uses the opened image's own width and
			// height, cut at the height of the output image.
			if (widthOpen != widthSrc) {
				Chk.wrt(this.getClass().getSimpleName() + "::process03 diff widthOpen=" + widthOpen + " originalWidth=" + widthSrc);
				landReport.report(Reportable.WARNING, jpgs[j].getName() + "の幅=" + widthOpen + "は最初の画像の幅=" + widthSrc + "と異なります");
			}
			if (heightOpen != heightSrc) {
				Chk.wrt(this.getClass().getSimpleName() + "::process03 diff heightOpen=" + heightOpen + " originalHeight=" + heightSrc);
				landReport.report(Reportable.WARNING, jpgs[j].getName() + "の高さ=" + heightOpen + "は最初の画像の高さ=" + heightSrc + "と異なります");
			}
			// A split entry overlaps two outputs in a row: the first visit draws piece 0 and sets
			// doneInit, and the later visit draws piece 1. An entry that was not split is visited
			// only once and so uses piece 0.
			int pair = 0;
			if (dataSet[i].doneInit) {
				pair = 1;
			} else {
				//最初の処理なので完了フラグ設定
				dataSet[i].doneInit = true;
			}
			// Both ends at zero marks an unused piece, e.g. piece 1 of an entry that was never
			// split, which keeps its default zeros.
			if (dataSet[i].posSrcInit[pair] == 0 && dataSet[i].posSrcTerm[pair] == 0) {
				continue;
			}
			for (int x0 = dataSet[i].posSrcInit[pair]; x0 <= dataSet[i].posSrcTerm[pair]; x0++) {
				int x = x0;
				// Source columns outside the opened frame are skipped; they can occur when a band
				// is wider than the frame and its centred start becomes negative.
				if (x < 0 || widthOpen <= x) {
					continue;
				}
				// The destination keeps the column's offset within the piece: with source 945..954
				// copied to 990..999, source column 950 lands on 995.
				int sx = dataSet[i].posDstInit[pair] + (x - dataSet[i].posSrcInit[pair]);
				// Rows stop at the smaller of the two heights, so a taller frame is cut off and a
				// shorter one leaves black rows below it.
				for (int y = 0; y < heightOpen && y < heightSrc; y++) {
					bufferedImage.setRGB(sx, y, bufferedImageOpen.getRGB(x, y));
				}
			}
		}
		return true;
	}

	/**
	 * データセット.
	 */
	private class DataSet {
		/** fileNameOpen. */
		String fileNameOpen;
		/** string1. */
		String string1;
		/** string2. */
		String string2;
		/** extractWidth0 調整前抽出幅. */
		int extractWidth0;
		/** extractWidth1 調整後抽出幅. */
		int extractWidth1;
		/** posWholeInit 仮想開始位置. */
		int posWholeInit;
		/** posWholeTerm 仮想終了位置. */
		int posWholeTerm;
		/** posSrcInit 元開始位置[2分割時]. */
		int[] posSrcInit = new int[2];
		/** posSrcTerm 元終了位置[2分割時]. */
		int[] posSrcTerm = new int[2];
		/** posDstInit 先開始位置[2分割時]. */
		int[] posDstInit = new int[2];
		/** posDstTerm 先終了位置[2分割時]. */
		int[] posDstTerm = new int[2];
		/** doneInit 最初の処理が終わったらtrue. */
		boolean doneInit = false;

		/**
		 * コンストラクタ.
		 * @param fileNameOpen String
		 * @param string1 String
		 * @param string2 String
		 * @param extractWidth0 int
		 */
		DataSet(String fileNameOpen, String string1, String string2, int extractWidth0) {
			// Only the CSV values are set here; extractWidth1 and all positions are filled in
			// later by readTranslateCsv1 to readTranslateCsv3.
			this.fileNameOpen = fileNameOpen;
			this.string1 = string1;
			this.string2 = string2;
			this.extractWidth0 = extractWidth0;
		}
	}

	/**
	 * CSV読み込み.
	 * @param widthSrc int
	 * @return CSVデータ
	 */
	private DataSet[] readTranslateCsv0(int widthSrc) {
		//CSV開くファイル
		String openCsvName = imgt2JointSingle3Dialog.getOpenCsv();
		File fileCsv = new File(openCsvName);
		if (!fileCsv.exists()) {
			landReport.report(Reportable.WARNING, "ファイル「" + openCsvName + "」がありません");
			return null;
		}
		CSVData csvData = CSVData.readCsvFile(fileCsv, landReport);
		if (csvData == null) {
			landReport.report(Reportable.WARNING, "ファイル「" + openCsvName + "」が読み込めません");
			return null;
		}
		int rows = csvData.getRowCount();
		// Row 0 is treated as a header, so at least one more row is needed.
		if (rows < 2) {
			landReport.report(Reportable.WARNING, "ファイル「" + openCsvName + "」は" + rows + "行しかありません");
			return null;
		}
		//内容の移し替え
		ArrayList<DataSet> list = new ArrayList<>(rows - 1);
		for (int i = 1; i < rows; i++) {
			int cols = csvData.getColumnCount(i);
			if (cols < 1) {
				//空行は飛ばす
				continue;
			}
			String string1 = null;//CSV 2列目
			String string2 = null;//CSV 3列目
			// EXTRACT_WIDTH_SAME_TO (-1) stays when the third column is absent, empty or not an
			// integer; readTranslateCsv1 then replaces it with the previous width. For example,
			// "32" gives 32 and "" keeps -1.
			int extractWidth = EXTRACT_WIDTH_SAME_TO;

			//ファイル名
			String fileNameOpen = csvData.getString(i, 0);
			if (cols >= 2) {
				//無名列
				string1 = csvData.getString(i, 1);
			}
			if (cols >= 3) {
				string2 = csvData.getString(i, 2);
				if (string2 != null && string2.length() > 0 && StringUtil.isIntegerNumber(string2)) {
					extractWidth = StringUtil.parseInt(string2);
				}
			}
			list.add(new DataSet(fileNameOpen, string1, string2, extractWidth));
		}
		if (list.isEmpty()) {
			landReport.report(Reportable.WARNING, "ファイル「" + openCsvName + "」には有効なデータがありません");
			return null;
		}

		DataSet[] dataSet;
		// Copied into a typed array that keeps the CSV row order, which is also the order of the
		// bands along the strip.
		Object[] objs = list.toArray();
		dataSet = new DataSet[objs.length];
		System.arraycopy(objs, 0, dataSet, 0, objs.length);

		//debug
		landReport.report(Reportable.REPORT, fileCsv.getName() + "の内容");
		for (int i = 0; i < dataSet.length; i++) {
			landReport.report(Reportable.REPORT, (i + 1) + " " + dataSet[i].fileNameOpen + " " + dataSet[i].extractWidth0);
		}

		//補正しこれを返す
		this.readTranslateCsv1(dataSet, widthSrc, fileCsv);
		return dataSet;
	}

	/**
	 * CSV読み込み移し替え.
	 * @param dataSet DataSet[]
	 * @param widthSrc int
	 * @param fileCsv File
	 * @return true~
	 */
	private boolean readTranslateCsv1(DataSet[] dataSet, int widthSrc, File fileCsv) {
		Chk.wrt(this.getClass().getSimpleName() + "::readTranslateCsv1 dataSet.length=" + dataSet.length);
		int count = 0;
		int width = 0;
		int pixelPrev = -1;
		// The first pass sums and counts only positive widths for the reported average, and
		// remembers the first positive width as the starting value for the fill below.
		for (int i = 0; i < dataSet.length; i++) {
			if (dataSet[i].extractWidth0 > 0) {
				if (pixelPrev == -1) {
					pixelPrev = dataSet[i].extractWidth0;
				}
				width += dataSet[i].extractWidth0;
				count += 1;
			}
		}
		// Without any positive width the chain stops here, and extractWidth1 and every position
		// stay zero.
		if (pixelPrev < 0) {
			landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "には有効な移動ピクセル値がありません");
			return false;
		}
		double average = (double) width / count;
		Chk.wrt(this.getClass().getSimpleName() + "::readTranslateCsv1 pixelPrev=" + pixelPrev);
		Chk.wrt(this.getClass().getSimpleName() + "::readTranslateCsv1 count=" + count + " average=" + width / count);
		landReport.report(Reportable.REPORT, fileCsv.getName() + " 行数=" + dataSet.length);
		landReport.report(Reportable.REPORT, fileCsv.getName() + " 有効な行数=" + count);
		landReport.report(Reportable.REPORT, fileCsv.getName() + " 平均ピクセル数=" + Fmt.fmt(average, 3));
		// The second pass fills each -1 with the last width seen at or above zero. Example: -1,
		// 30, -1, 0, -1 becomes 30, 30, 30, 0, 0; the leading -1 takes the first positive value,
		// and a 0 is kept and carried forward.
		for (int i = 0; i < dataSet.length; i++) {
			if (dataSet[i].extractWidth0 >= 0) {
				dataSet[i].extractWidth1 = dataSet[i].extractWidth0;
				pixelPrev = dataSet[i].extractWidth0;
			} else {
				dataSet[i].extractWidth1 = pixelPrev;
			}
		}
		//--
		this.readTranslateCsv2(dataSet, widthSrc);
		return true;
	}

	/**
	 * CSV読み込み移し替え.
	 * @param dataSet DataSet[]
	 * @param widthSrc int
	 */
	private void readTranslateCsv2(DataSet[] dataSet, int widthSrc) {
		Chk.wrt(this.getClass().getSimpleName() + "::readTranslateCsv2 dataSet.length=" + dataSet.length);
		String openDxf = imgt2JointSingle3Dialog.getOpenDxf();
		// The DXF is optional; without one, or if it cannot be read, the CSV widths stand.
		if (openDxf != null && openDxf.length() > 0) {
			File fileDxf = new File(openDxf);
			DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(fileDxf, appMediator);
			if (dxfData != null) {
				//ここでやってしまう
				DXFPolyline[] dxfPolylines = dxfData.getPolylineArray("0");
				// Widths change only when layer "0" holds exactly one polyline; with none or with
				// several, only a warning is written.
				if (dxfPolylines == null) {
					landReport.report(Reportable.WARNING, dxfData.getFileName() + "のレイヤ「0」にポリラインがありません");
				} else if (dxfPolylines.length == 1) {
					Polyline3d polyline3d = dxfPolylines[0].createPolyline3d();
					int count = 0;
					for (int i = 0; i < dataSet.length; i++) {
						// Entry i is sampled at x = (i+1)*DXF_HORIZONTAL_RATIO, so the fifth entry
						// (i = 4) is read at x = 0.5, along a vertical line from y = -1 to 10000.
						double xx = (i + 1) * DXF_HORIZONTAL_RATIO;//0.1,0.2...
						Point3d point3d = polyline3d.getIntersection(xx, -1, xx, 10000.);
						if (point3d != null) {
							// The crossing's y, rounded to the nearest integer, becomes the width:
							// 27.6 gives 28. Entries with no crossing keep their CSV value.
							dataSet[i].extractWidth1 = (int) (point3d.y + 0.5);
							count++;
						} else {
							Chk.wrt(this.getClass().getSimpleName() + "::readTranslateCsv2 cannot get for xx=" + xx);
						}
					}
					landReport.report(Reportable.REPORT, dxfData.getFileName() + "のレイヤ「0」のポリラインを参照し、更新した点数=" + count);
				} else {
					landReport.report(Reportable.WARNING, dxfData.getFileName() + "のレイヤ「0」に複数(=" + dxfPolylines.length + ")のポリラインがあります");
				}
			}
		}
		//--
		this.readTranslateCsv3(dataSet, widthSrc);
	}

	/**
	 * CSV読み込み移し替え.
	 * @param dataSet DataSet[]
	 * @param widthSrc int
	 */
	private void readTranslateCsv3(DataSet[] dataSet, int widthSrc) {
		Chk.wrt(this.getClass().getSimpleName() + "::readTranslateCsv3 dataSet.length=" + dataSet.length);
		int posWholeInit = 0;
		int posWholeTerm = 0;
		// Bands are laid end to end from 0: widths 30, 30, 30 give 0..29, 30..59 and 60..89. A
		// width of 0 gives a term one less than its init, and the next entry starts at the same
		// position.
		for (int i = 0; i < dataSet.length; i++) {
			posWholeTerm = posWholeInit + dataSet[i].extractWidth1 - 1;
			dataSet[i].posWholeInit = posWholeInit;
			dataSet[i].posWholeTerm = posWholeTerm;
			posWholeInit = posWholeTerm + 1;
		}

		//--
		int widthSave = this.imgt2JointSingle3Dialog.getWidthOfSave();
		for (int i = 0; i < dataSet.length; i++) {
			// The position within the output image is the strip position modulo the output width;
			// an init greater than the term means the band crosses into the next output.
			int posDstInit = dataSet[i].posWholeInit % widthSave;
			int posDstTerm = dataSet[i].posWholeTerm % widthSave;
			if (posDstInit <= posDstTerm) {
				// The band is cut from the frame's centre: widthSrc 1920 with width 30 starts at
				// 960 - 15 = 945 and ends at 974.
				dataSet[i].posSrcInit[0] = widthSrc / 2 - dataSet[i].extractWidth1 / 2;
				dataSet[i].posSrcTerm[0] = dataSet[i].posSrcInit[0] + dataSet[i].extractWidth1 - 1;
				dataSet[i].posDstInit[0] = posDstInit;
				dataSet[i].posDstTerm[0] = posDstTerm;
			} else {
				//保存画像の境界をまたぐので2分割する
				int widthSave0 = widthSave - 1;
				int originInit = (posDstInit + 0);
				int destTerm = (posDstTerm);

				int xstart = 0;
				dataSet[i].posSrcInit[xstart] = widthSrc / 2 - dataSet[i].extractWidth1 / 2;
				dataSet[i].posSrcTerm[xstart] = dataSet[i].posSrcInit[xstart] + widthSave0 - originInit;
				dataSet[i].posDstInit[xstart] = originInit;
				dataSet[i].posDstTerm[xstart] = widthSave0;

				xstart = 1;
				dataSet[i].posSrcInit[xstart] = dataSet[i].posSrcInit[xstart - 1] + widthSave0 - originInit + 1;
				dataSet[i].posSrcTerm[xstart] = dataSet[i].posSrcInit[xstart - 1] + dataSet[i].extractWidth1 - 1;
				dataSet[i].posDstInit[xstart] = 0;
				dataSet[i].posDstTerm[xstart] = destTerm;
			}
		}

		this.readTranslateCsv4(dataSet);
	}

	/**
	 * CSVファイル出力.
	 * @param dataSet DataSet[]
	 */
	private void readTranslateCsv4(DataSet[] dataSet) {
		String csvFileName = this.imgt2JointSingle3Dialog.getSaveCsv();
		// The position CSV is written only when a file name was given.
		if (csvFileName == null || csvFileName.length() == 0) {
			return;
		}
		File fileCsv = new File(csvFileName);
		FileOutputStream fout;
		try {
			fout = new FileOutputStream(fileCsv);
			BufferedOutputStream bout = new BufferedOutputStream(fout);
			PrintStream out = new PrintStream(bout);
			// Fourteen header columns: name, the two raw CSV columns, the final width, the strip
			// range, and source and destination ranges for both pieces.
			String header = "";
			header += "ファイル名";
			header += ",推定値";
			header += ",調整値";
			header += ",最終値";
			header += ",仮想開始";
			header += ",仮想終了";
			header += ",元開始1";
			header += ",元終了1";
			header += ",先開始1";
			header += ",先終了1";
			header += ",元開始2";
			header += ",元終了2";
			header += ",先開始2";
			header += ",先終了2";
			out.println(header);
			for (int imageIndex = 0; imageIndex < dataSet.length; imageIndex++) {
				String line = "";
				DataSet data = dataSet[imageIndex];
				line += data.fileNameOpen;
				line += "," + (data.string1 != null ? data.string1 : "");
				line += "," + (data.string2 != null ? data.string2 : "");
				line += "," + data.extractWidth1;
				// Positions are written only for positive widths, so a row with a width of 0 ends
				// after the final width.
				if (data.extractWidth1 > 0) {
					line += "," + data.posWholeInit;
					line += "," + data.posWholeTerm;
					for (int i = 0; i < 2; i++) {
						line += "," + data.posSrcInit[i];
						line += "," + data.posSrcTerm[i];
						line += "," + data.posDstInit[i];
						line += "," + data.posDstTerm[i];
					}
				}
				out.println(line);
			}
			// Closing the PrintStream also flushes and closes the buffered and file streams
			// beneath it.
			out.close();
			landReport.report(Reportable.REPORT, fileCsv.getAbsolutePath() + " 保存しました");
		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "を保存のため開くことができません");
		} catch (IOException e) {
			landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "保存でエラーが発生しました");
		}
	}

}
