/*
 * Reads point files whose rows carry x, y, z and then red, green and blue values, and turns them
 * into one ortho image per map sheet. The dialog opened by processDialog holds every setting that
 * the later steps read. process01 checks the output folder; process10 gathers all points;
 * process20 builds one DataSet per sheet and registers it in a RectChecker. process21 paints each
 * point into every sheet that contains it, keeping the highest or lowest point per pixel.
 * process30 saves each painted sheet's image and world file, adds a check entry, and writes a KML
 * of the painted extents.
 */
package ixdefen.main.csv;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import ixdefen.check.RectChecker;
import ixdefen.file.image.ImageTrial;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * CSVからオルソ画像作成(モービルマッピングシステム)<br>
 *
 *<pre>
 * csvから画像を作る
 *     csvファイル(またはフォルダ内のファイル)を読み込み
 *     図郭ごとに画像を描く
 *       読み込み座標系をBufferedImageの座標系に変換
 *       同じピクセルでは最も高い点または最も低い点の色を塗る
 *     画像を出力
 *     world出力
 *     kmlを出力
 *</pre>
 */
public class CSVToImage00Action
		extends WelraTroAction {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * menu name
	 */
	private static final String MENU_NAME =
			"CSVからオルソ画像作成(モービルマッピングシステム)";

	/**
	 * 原典ダイアログ
	 */
	private CSVToImage00Dialog csvToImage00Dialog;

	/**
	 * コンストラクタ
	 * @param test WelraTroActionに渡すフラグ
	 * @param appMediator アプリのメディエータ
	 */
	public CSVToImage00Action(
			final boolean test,
			final AppMediator appMediator) {

		super(MENU_NAME, test, appMediator);
	}

	/**
	 * 原典選択ダイアログを開く
	 * @return 原典が選択されたらtrue
	 */
	@Override
	public boolean processDialog() {

		// Without a license the user must accept that some information will be altered; declining
		// cancels the whole action. The same flag is later passed to ImageTrial.drawStringTrial
		// before each image is written.
		if (!hasLicense) {
			final boolean ff = appMediator.showConfirmDialog(
					MENU_NAME,
					"ライセンスが設定されていないので、一部の情報を改変します");
			if (!ff) {
				return false;
			}
		}

		final LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built and centred only once; later runs reuse it and only call initialize
		// again.
		if (csvToImage00Dialog == null) {
			csvToImage00Dialog = new CSVToImage00Dialog(
					MENU_NAME, appMediator);
			csvToImage00Dialog.initialize();
			csvToImage00Dialog.pack();
			csvToImage00Dialog.setLocationToCenter(landFrame);
		} else {
			csvToImage00Dialog.initialize();
		}
		csvToImage00Dialog.setVisible(true);
		if (!csvToImage00Dialog.isOK()) {
			return false;
		}

		return true;
	}

	/**
	 * メインロジック
	 * @param files ファイル
	 * @param fileDatas ファイルのデータ
	 * @param filesRect 範囲
	 * @return true 続行
	 */
	@Override
	public boolean process00(
			final CheckInfo files,
			final CheckInfo fileDatas,
			final Rect3d filesRect) {

		// Returns true whether or not any points were read or images written.
		process01(files, fileDatas, filesRect);

		return true;
	}

	/**
	 * ディスパッチ
	 * @param files ファイル
	 * @param fileDatas ファイルのデータ
	 * @param filesRect 範囲
	 */
	private void process01(
			final CheckInfo files,
			final CheckInfo fileDatas,
			final Rect3d filesRect) {

		// A missing output folder only produces a warning. With saveJpgs null, no images or world
		// files are written, but sheets still get check entries and a KML.
		final File saveJpgs;
		{
			final String ff = csvToImage00Dialog.getSaveJpg();
			if ((ff != null)
					&& (ff.length() > 0)) {
				final File ff2 = new File(ff);
				if (!ff2.exists()) {
					landReport.report(
							Reportable.WARNING,
							"画像ファイルの保存フォルダ「" + ff2.getAbsolutePath() + "」がありません");
					appMediator.showReportLastRow();
					saveJpgs = null;
				} else {
					saveJpgs = ff2;
				}
			} else {
				saveJpgs = null;
			}
		}

		// This is null when the input is missing or invalid, or when no points were read, so no
		// sheet work starts.
		final Point3s[] point3s = process10(files, fileDatas, filesRect);

		if (point3s == null) {
			return;
		}

		appMediator.showReportLastRow();

		final DataSet[] dataSets = process20(point3s);

		process30(dataSets, saveJpgs, files);
	}

	/**
	 * CSVファイル読み込み
	 * @param files ファイル
	 * @param fileDatas ファイルのデータ
	 * @param filesRect 範囲
	 * @return point3s
	 */
	private Point3s[] process10(
			final CheckInfo files,
			final CheckInfo fileDatas,
			final Rect3d filesRect) {

		// Room for ten million points is reserved up front, because every file's points go into
		// this one list.
		final ArrayList<Point3s> points = new ArrayList<Point3s>(10000000);

		if (!csvToImage00Dialog.isFileOrFolderFile()) {
			final String csvPath = csvToImage00Dialog.getOpenCsv();
			if ((csvPath == null)
					|| (csvPath.length() == 0)) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return null;
			}
			final File csvFolder = new File(csvPath);
			if (!csvFolder.exists()) {
				appMediator.showWarningDialog("フォルダ[" + csvPath + "]がありません");
				return null;
			}
			if (!csvFolder.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + csvPath + "]はフォルダではありません");
				return null;
			}
			final File[] files2 = csvFolder.listFiles();
			if ((files2 == null)
					|| (files2.length == 0)) {
				appMediator.showWarningDialog("フォルダ[" + csvPath + "]にファイルがありません");
				return null;
			}

			landReport.report(
					Reportable.REPORT,
					"入力フォルダ " + csvFolder.getAbsolutePath());

			// The default is csv. If several format flags are set, the last test wins, so dat
			// beats txt and txt beats csv.
			String extension = "csv";
			if (csvToImage00Dialog.isFormatCsv()) {
				extension = "csv";
			}
			if (csvToImage00Dialog.isFormatTxt()) {
				extension = "txt";
			}
			if (csvToImage00Dialog.isFormatDat()) {
				extension = "dat";
			}

			final ArrayList<File> filesData = new ArrayList<File>(files2.length);
			for (int ii = 0; ii < files2.length; ii++) {
				// Only files with the chosen extension are read; all other entries in the folder
				// are ignored.
				if (StringUtil.isSameExtension(files2[ii].getName(), extension)) {
					filesData.add(files2[ii]);
				}
			}

			if (filesData.isEmpty()) {
				appMediator.showWarningDialog(
						"フォルダ[" + csvPath + "]には拡張子" + extension + "のファイルがありません");
				return null;
			}

			final Object[] oo = filesData.toArray();
			final File[] files3 = new File[oo.length];
			System.arraycopy(oo, 0, files3, 0, oo.length);

			for (int ii = 0; ii < files3.length; ii++) {
				process11(files3[ii], points, files, fileDatas, filesRect);
				// Points from all files build up in memory, so a collection runs after each file
				// and the memory display is refreshed.
				System.gc();
				appMediator.updateMemoryStatus();
			}
		} else {
			final String csvPath = csvToImage00Dialog.getOpenCsv();
			if ((csvPath == null)
					|| (csvPath.length() == 0)) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return null;
			}
			final File csvFile = new File(csvPath);
			if (!csvFile.exists()) {
				appMediator.showWarningDialog("ファイル[" + csvPath + "]がありません");
				return null;
			}
			if (!csvFile.isFile()) {
				appMediator.showWarningDialog("ファイル[" + csvPath + "]はファイルではありません");
				return null;
			}

			landReport.report(
					Reportable.REPORT,
					"入力ファイル " + csvFile.getAbsolutePath());

			process11(csvFile, points, files, fileDatas, filesRect);
		}

		// An empty result returns null, and process01 stops quietly.
		if (points.isEmpty()) {
			return null;
		}

		final Object[] oo = points.toArray();
		final Point3s[] point3s = new Point3s[oo.length];
		System.arraycopy(oo, 0, point3s, 0, oo.length);
		return point3s;
	}

	/**
	 * CSVファイル１個読み込み
	 * @param csvFile csvFile
	 * @param points 読み込んだ点の追加先
	 * @param files ファイル
	 * @param fileDatas ファイルのデータ
	 * @param filesRect 範囲
	 */
	private void process11(
			final File csvFile,
			final ArrayList<Point3s> points,
			final CheckInfo files,
			final CheckInfo fileDatas,
			final Rect3d filesRect) {

		measureString0 = "リード " + csvFile.getAbsolutePath();

		final int iX;
		final int iY;
		final int iZ;
		// Only x and y can swap places; z is always the third column. An unknown order is logged
		// and falls back to x, y, z.
		if (csvToImage00Dialog.isRow_x_y_z_r_g_b()) {
			iX = 0;
			iY = 1;
			iZ = 2;
		} else if (csvToImage00Dialog.isRow_y_x_z_r_g_b()) {
			iX = 1;
			iY = 0;
			iZ = 2;
		} else {
			ErrorLog.println("CSVToImage00Action::process11 unknown x y z r g b order");
			iX = 0;
			iY = 1;
			iZ = 2;
		}
		final boolean isKensu = true;
		final double exRate = 0.0;

		// A null result skips this file and adds nothing to points.
		final Point3s[] along = TXTReadPointUtil.readPointFile0(
				csvFile,
				iX, iY, iZ,
				isKensu, exRate,
				csvToImage00Dialog.getHeaderRow(),
				this, landReport);
		if (along == null) {
			return;
		}

		for (int ii = 0; ii < along.length; ii++) {
			points.add(along[ii]);
		}

		{
			// This extent covers only the current file, not all files read so far.
			final Rect3d rect3d = new Rect3d();
			rect3d.expand(along);

			landReport.report(
					Reportable.REPORT,
					"　東西 " + rect3d.minX + " " + rect3d.maxX + " 幅=" + (rect3d.maxX - rect3d.minX));
			landReport.report(
					Reportable.REPORT,
					"　南北 " + rect3d.minY + " " + rect3d.maxY + " 高さ=" + (rect3d.maxY - rect3d.minY));
			landReport.report(
					Reportable.REPORT,
					"　標高 " + rect3d.minZ + " " + rect3d.maxZ + " 標高差=" + (rect3d.maxZ - rect3d.minZ));

			Chk.wrt("CSVToImage00Action::process11 width = " + (rect3d.maxX - rect3d.minX));
			Chk.wrt("CSVToImage00Action::process11 height = " + (rect3d.maxY - rect3d.minY));
		}
	}

	/**
	 * DataSet作成
	 * @param point3s 点データ
	 * @return DataSet配列
	 */
	private DataSet[] process20(
			final Point3s[] point3s) {

		Chk.wrt("CSVToImage00Action::process20 point3s.length = " + Fmt.insertComma(point3s.length));

		// The extent is rebuilt from the loaded points, so the sheets cover only the area where
		// points exist.
		final Rect3d filesRect = new Rect3d();
		filesRect.expand(point3s);

		final int coordSystem = csvToImage00Dialog.getCoordSystemNumber();
		final int mapLevel = csvToImage00Dialog.getMapLevel();

		final ArrayList<String> sheets = new ArrayList<String>(100);
		final ArrayList<Rect2d> sheetRects = new ArrayList<Rect2d>(100);

		// calcSheetRect fills sheets and sheetRects in parallel and returns how many entries it
		// added. Index ii in the loop below pairs each sheet name with its rectangle.
		final int sheetSize = SheetUtil.calcSheetRect(
				coordSystem, mapLevel,
				false, false,
				filesRect.minX, filesRect.minY,
				filesRect.maxX, filesRect.maxY,
				sheets, sheetRects, landReport);

		Chk.wrt("CSVToImage00Action::process20 sheet size=" + sheetSize);

		final Rect2d rect2dAll = new Rect2d(
				filesRect.minX, filesRect.minY,
				filesRect.maxX, filesRect.maxY);

		// The RectChecker indexes the sheet rectangles over the overall extent, so each point is
		// tested only against sheets near it.
		final RectChecker rectChecker = new RectChecker(rect2dAll, sheetSize);

		final DataSet[] dataSets = new DataSet[sheetSize];
		for (int ii = 0; ii < sheetSize; ii++) {
			final String string = sheets.get(ii);
			final Rect2d rect2d = sheetRects.get(ii);
			// Each DataSet is stored as the source of its rectangle, so lookups in process21 give
			// back the DataSet directly.
			dataSets[ii] = new DataSet(string, rect2d);
			rectChecker.addRect(
					rect2d.minX, rect2d.minY,
					rect2d.maxX, rect2d.maxY,
					dataSets[ii]);
		}

		process21(point3s, rectChecker);
		return dataSets;
	}

	/**
	 * BufferedImageを塗る
	 * @param point3s data
	 * @param rectChecker rectChecker
	 */
	private void process21(
			final Point3s[] point3s,
			final RectChecker rectChecker) {

		final ArrayList<Rect2s> answers = new ArrayList<Rect2s>(4);
		measureString0 = "画像のピクセルを分割";
		measureCountAll = point3s.length;

		for (int ii = 0; ii < point3s.length; ii++) {
			measureCountCurrent = ii;
			measureString1 = Fmt.insertComma(ii) + " / " + Fmt.insertComma(point3s.length);

			// Colours come from the point's source text, not from its coordinates. At least six
			// comma- or space-separated fields are needed, and fields 3 to 5 are always taken as
			// red, green and blue. For example, "10.5,20.5,3.0,255,128,0" gives 255, 128 and 0.
			final String source = (String) (point3s[ii].getSource());
			final String[] string1 = StringUtil.parseAnyToString(source, ", ");
			if (string1 == null) {
				Chk.wrt("CSVToImage00Action::process21 null string1 ii=" + ii);
				continue;
			}
			if (string1.length < 6) {
				Chk.wrt("CSVToImage00Action::process21 null string1 length=" + string1.length);
				continue;
			}

			final int count1;
			final int count2;
			final int count3;
			count1 = StringUtil.parseInt(string1[3]);
			count2 = StringUtil.parseInt(string1[4]);
			count3 = StringUtil.parseInt(string1[5]);

			// A point on a shared sheet edge can match more than one sheet, and it is painted into
			// each one. Only the first rectSize entries of the reused answers list are read.
			final int rectSize = rectChecker.getRectByPoint(
					point3s[ii].x, point3s[ii].y,
					answers);

			for (int rectIndex = 0; rectIndex < rectSize; rectIndex++) {
				final Rect2s sheetSet = answers.get(rectIndex);

				final DataSet dataSet = ((DataSet) sheetSet.getSource());

				dataSet.setRgb(
						point3s[ii].x, point3s[ii].y, point3s[ii].z,
						count1, count2, count3);
			}
		}
	}

	/**
	 * 画像を保存
	 *
	 * @param dataSets datas
	 * @param saveJpgs 画像の保存フォルダ
	 * @param files ファイル
	 */
	private void process30(
			final DataSet[] dataSets,
			final File saveJpgs,
			final CheckInfo files) {

		// Resetting the counter makes the check entries of each run number from 1.
		consecutiveChecked = 0;

		for (int ii = 0; ii < dataSets.length; ii++) {

			Chk.wrt("CSVToImage00Action::process30 ii=" + ii + " dataSet.countDot = " + Fmt.insertComma(dataSets[ii].countDot));

			// Sheets that no point painted are skipped for images and check entries.
			if (dataSets[ii].countDot > 0) {
				process31(dataSets[ii], saveJpgs, files);
			}
		}

		// kml保存
		final String kmlSave = csvToImage00Dialog.getSaveKml();
		if ((kmlSave != null)
				&& (kmlSave.length() > 0)) {

			// Painted sheets are counted first so the name and extent arrays for the KML can be
			// sized exactly.
			int lengthNotNull = 0;
			for (int ii = 0; ii < dataSets.length; ii++) {
				if (dataSets[ii].countDot > 0) {
					lengthNotNull++;
				}
			}

			if (lengthNotNull > 0) {
				final String path2;
				// A path without a kml or kmz extension gets ".kml" added, so "out" becomes
				// "out.kml".
				if (StringUtil.isSameExtension(kmlSave, "kml")
						|| StringUtil.isSameExtension(kmlSave, "kmz")) {
					path2 = kmlSave;
				} else {
					path2 = kmlSave + ".kml";
				}
				final File kmlFile = new File(path2);
				final String[] nnn = new String[lengthNotNull];
				final Rect3d[] points = new Rect3d[lengthNotNull];

				int kk = 0;
				for (int ii = 0; ii < dataSets.length; ii++) {
					if (dataSets[ii].countDot > 0) {
						nnn[kk] = dataSets[ii].stringSheet;
						// rect3dPoint holds the extent of the points that changed a pixel, not the
						// sheet rectangle. The KML therefore shows where drawn data lies.
						points[kk] = (Rect3d) (dataSets[ii].rect3dPoint.clone());
						kk++;
					}
				}

				KMLSaveUtil.saveKmlFile(
						nnn, points,
						csvToImage00Dialog.getCoordSystemNumber(),
						kmlFile,
						landReport);
			}
		}
	}

	/**
	 * 画像保存
	 * @param dataSet 画像のデータ
	 * @param saveJpgs 画像の保存フォルダ
	 * @param files ファイル
	 */
	private void process31(
			final DataSet dataSet,
			final File saveJpgs,
			final CheckInfo files) {

		Chk.wrt("CSVToImage00Action::process31 dataSet.countDot = " + Fmt.insertComma(dataSet.countDot));

		String extra = "";
		// This is the share of pixels that were coloured. For example, 250,000 painted pixels on a
		// 1000x1000 image give 25.
		final double flat = (dataSet.countDot * 100.0) / (dataSet.imageSizeX * dataSet.imageSizeY);
		extra += "色を設定したピクセル数 = " + Fmt.insertComma(dataSet.countDot);
		extra += " / " + dataSet.imageSizeX + "x" + dataSet.imageSizeY;
		extra += " " + Fmt.fmt(flat, 3) + " %";

		// 画像保存
		if ((saveJpgs != null)
				&& (dataSet.bufferedImage != null)) {

			final String suffix = csvToImage00Dialog.getImageFormat();

			// The chosen format string serves both as the file suffix and as the ImageIO format
			// name.
			final File imageFile = new File(
					saveJpgs,
					dataSet.stringSheet + "." + suffix);

			ImageTrial.drawStringTrial(
					dataSet.bufferedImage,
					hasLicense);

			try {
				ImageIO.write(
						dataSet.bufferedImage,
						suffix,
						imageFile);
			} catch (final IOException ee) {
				// If writing fails, the method returns at once, so this sheet gets no save report,
				// no world file and no check entry.
				ee.printStackTrace();
				return;
			}

			landReport.reportSave(imageFile, extra);

			// The world file places the image by the full sheet rectangle and image size, matching
			// how setRgb maps points to pixels.
			TFWDataUtil.writeWorldFile(
					imageFile,
					dataSet.rect2dSheet, dataSet.imageSizeX, dataSet.imageSizeY,
					landReport);
		}

		// 点の範囲をチェック結果に追加
		{

			// The check entry uses the box of the painted points, not the sheet outline.
			final Polyline3d polyline3d = dataSet.rect3dPoint.createPolyline3dBox1();

			final Point3d randomPoint = dataSet.rect3dPoint.createPoint3d();

			consecutiveChecked++;
			files.addInfo(
					consecutiveChecked,
					dataSet.stringSheet + " " + extra,
					polyline3d,
					randomPoint,
					polyline3d);
		}
	}

	/**
	 * 画像のデータ
	 */
	private class DataSet {

		/**
		 * 図郭名
		 */
		String stringSheet;

		/**
		 * sheetRect
		 */
		Rect2d rect2dSheet;

		/**
		 * 箱、点
		 */
		Rect3d rect3dPoint;

		/**
		 * imageSizeX
		 */
		final int imageSizeX;

		/**
		 * imageSizeY
		 */
		final int imageSizeY;

		/**
		 * isHoldUnder
		 */
		boolean isHoldUnder;

		/**
		 * countDot
		 */
		int countDot;

		/**
		 * bufferedImage
		 */
		BufferedImage bufferedImage;

		/**
		 * elevation
		 */
		private float[][] elevation;

		/**
		 * コンストラクタ
		 */
		DataSet(
				final String stringSheet,
				final Rect2d rect2dSheet) {

			// The box starts empty and grows only with points that actually change a pixel.
			rect3dPoint = new Rect3d();

			// The image size and hold mode are read from the dialog when the sheet is created, so
			// all sheets of one run share them.
			imageSizeX = csvToImage00Dialog.getImageSizeX();
			imageSizeY = csvToImage00Dialog.getImageSizeY();
			isHoldUnder = csvToImage00Dialog.isHoldUnder();

			countDot = 0;
			bufferedImage = null;

			this.stringSheet = stringSheet;
			this.rect2dSheet = rect2dSheet;
		}

		/**
		 * 空のbufferedImageを作る
		 */
		private void initialize() {

			// The guard allocates the image and elevation grid at most once. It runs only when a
			// point first falls inside this sheet, so empty sheets use no pixel memory.
			if (bufferedImage != null) {
				return;
			}

			bufferedImage = new BufferedImage(
					imageSizeX, imageSizeY,
					BufferedImage.TYPE_INT_RGB);

			for (int iy = 0; iy < imageSizeY; iy++) {
				for (int ix = 0; ix < imageSizeX; ix++) {
					// Every pixel starts white, and pixels that no point reaches stay white in the
					// saved image.
					bufferedImage.setRGB(ix, iy, 0xFFFFFFFF);
				}
			}

			// The grid is indexed [x][y], the reverse of image row order. Float.MAX_VALUE marks a
			// pixel that has not been painted yet.
			elevation = new float[imageSizeX][];
			for (int ix = 0; ix < imageSizeX; ix++) {
				elevation[ix] = new float[imageSizeY];
				for (int iy = 0; iy < imageSizeY; iy++) {
					elevation[ix][iy] = Float.MAX_VALUE;
				}
			}
		}

		/**
		 * 点の色をピクセルに塗る
		 * @param recountX 東西座標
		 * @param recountY 南北座標
		 * @param height 標高
		 * @param count1 赤
		 * @param count2 緑
		 * @param count3 青
		 */
		void setRgb(
				final double recountX, final double recountY,
				final double height,
				final int count1,
				final int count2,
				final int count3) {

			// Points outside the sheet rectangle are ignored. The edges count as inside, so an
			// edge point can paint two neighbouring sheets.
			if (recountX < this.rect2dSheet.minX) {
				return;
			}
			if (recountY < this.rect2dSheet.minY) {
				return;
			}
			if (recountX > this.rect2dSheet.maxX) {
				return;
			}
			if (recountY > this.rect2dSheet.maxY) {
				return;
			}

			if (bufferedImage == null) {
				initialize();
			}

			// pX and pY are the point's position across the sheet, from 0 at the minimum edge to 1
			// at the maximum.
			final double pX = (recountX - this.rect2dSheet.minX) / (this.rect2dSheet.maxX - this.rect2dSheet.minX);
			final double pY = (recountY - this.rect2dSheet.minY) / (this.rect2dSheet.maxY - this.rect2dSheet.minY);
			// X is rounded to the nearest column. For example, a sheet from 0 to 100 with 1000
			// columns puts x=25.03 at 250.3+0.5=250.8, which becomes column 250.
			int cX = (int) (imageSizeX * pX + 0.5);
			// Y is flipped because image row 0 lies at the sheet's maximum north edge. With 1000
			// rows, y=100 gives -0.5, which the cast truncates to 0, and y=0 gives 999.5, which
			// becomes 999.
			int cY = (int) (imageSizeY * (1.0 - pY) - 0.5);

			// Clamping keeps edge points on the border pixels. For example, x=100 gives 1000.5,
			// which becomes 1000 and is clamped to column 999.
			if (cX < 0) {
				cX = 0;
			}
			if (cY < 0) {
				cY = 0;
			}
			if (cX >= imageSizeX) {
				cX = imageSizeX - 1;
			}
			if (cY >= imageSizeY) {
				cY = imageSizeY - 1;
			}

			boolean colorSet = false;
			// The first point in a pixel always paints it, and only that point raises countDot.
			// Later points replace it only if strictly lower in hold-under mode or strictly higher
			// otherwise, so on equal heights the earlier point keeps the pixel.
			if (elevation[cX][cY] == Float.MAX_VALUE) {
				colorSet = true;

				countDot++;
			} else if (isHoldUnder) {
				if (height < elevation[cX][cY]) {
					colorSet = true;
				}
			} else {
				if (height > elevation[cX][cY]) {
					colorSet = true;
				}
			}
			if (colorSet) {
				// Heights are stored as float, so later comparisons use float precision against
				// the double input.
				elevation[cX][cY] = (float) height;
				final int rgb = ColorUtil.calcRGB(count1, count2, count3);
				bufferedImage.setRGB(cX, cY, rgb);

				// The box also grows when a later point replaces a pixel's colour, so it spans
				// every point that won a pixel at any time.
				rect3dPoint.expand(recountX, recountY, height);
			}
		}
	}
}
