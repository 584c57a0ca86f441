/*
 * Builds per-map-sheet orthographic images that colour each point of an XYZ text point cloud by
 * its height above or below a TIN surface, and can also write matching LAS, CSV and KML outputs.
 * After a dialog step (processDialog interactively, processDialogForBatch from an ini file),
 * process00 runs process01. That method checks the output and TIN paths, loads points through
 * process10 and process11, and reads the TIN triangles that cover the points. It then hands off to
 * process20 and process21 for colouring, and to process30 and process31 for saving. Each sheet is
 * a DataSet holding a lazily allocated image, a per-pixel elevation buffer and the coloured points
 * that fell inside it. Every step reads the shared dialog field, so one of the dialog methods must
 * create it before process00 runs.
 */
package ixdefen.main.csv;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import ixdefen.check.RectChecker;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3c;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * [メニュー]処理 - CSVからオルソ画像作成(TINからの標高差)<br>
 * <br>
 */
public class CSVToImage01Action extends WelraTroAction {

	private static final long serialVersionUID = 1;

	private static final String MENU_NAME
		= "CSVからオルソ画像作成(TINからの標高差)";

	/** 標高値など */
	private static final int DECIMAL_PLACE = 3;

	/**
	 * メニュー：CSVからオルソ画像作成(TINからの標高差)
	 * @param isBatchMode           バッチモードならtrue
	 * @param appMediator           アプリケーション・メディエータ
	 */
	public CSVToImage01Action(boolean isBatchMode, AppMediator appMediator) {
		super(MENU_NAME, isBatchMode, appMediator);
	}

	/** ダイアログ */
	private CSVToImage01Dialog csvToImage01Dialog = null;

	/**
	 * Raises hasLicense to true when either option check passes; it never sets it back to false,
	 * so a true value from an earlier call on this instance stays.
	 */
	private void processCheckLicense() {
		if (OptOpt.optionAerotech()) {
			this.hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			this.hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {
		if (OptOpt.optionAerotech()) {
			this.hasLicense = true;
		}

		processCheckLicense();

		// Without a license the user must confirm before continuing; declining returns false so
		// the caller can skip processing.
		if (this.hasLicense == false) {
			if (this.appMediator.showConfirmDialog(
				MENU_NAME,
				"ライセンスが設定されていないので、" +
				"一部の情報が保存されません(.gc6へは全て保存します)"
			) == false) {
				return false;
			}
		}

		/** クラス名 */
		final String className = Util.getClassName();

		LandFrame owner = this.appMediator.getLandFrame();

		// The dialog is built, packed and centred only on the first run; later runs reuse the same
		// dialog and only call initialize to refresh its values.
		if (this.csvToImage01Dialog == null) {
			this.csvToImage01Dialog =
				new CSVToImage01Dialog(
						MENU_NAME,
						className,
						null,
						this.appMediator
			);
			this.csvToImage01Dialog.initialize();
			this.csvToImage01Dialog.pack();
			this.csvToImage01Dialog.setLocationToCenter(owner);
		}
		else {
			this.csvToImage01Dialog.initialize();
		}
		this.csvToImage01Dialog.setVisible(true);
		// A dialog closed without OK returns false, which tells the caller not to proceed to
		// process00.
		if (this.csvToImage01Dialog.isOK() == false) {
			return false;
		}
		return true;
	}

	/**
	 * Batch counterpart of processDialog: it creates or refreshes the same dialog from iniFile but
	 * never shows it, so every setting read later comes from that file.
	 */
	public void processDialogForBatch(File iniFile, Reportable report) {
		this.processCheckLicense();

		/** クラス名 */
		final String INI_KEY = Util.getClassName();

		LandFrame owner = this.appMediator.getLandFrame();

		if (this.csvToImage01Dialog == null) {
			this.csvToImage01Dialog =
				new CSVToImage01Dialog(
						MENU_NAME,
						INI_KEY,
						iniFile,
						this.appMediator
			);
			this.csvToImage01Dialog.initialize();
			this.csvToImage01Dialog.pack();
			this.csvToImage01Dialog.setLocationToCenter(owner);
		}
		else {
			// On reuse, updateIni is given the new iniFile before initialize, so initialize works
			// from the file passed to this call.
			this.csvToImage01Dialog.updateIni(true, iniFile);
			this.csvToImage01Dialog.initialize();
		}
	}

	@Override
	public boolean process00(
			CheckInfo  checkInfo,
			CheckInfo  checkInfo2,
			Rect3d     rect3dGcm
	) {
		// Returns true even when process01 stops early; problems surface only as warnings in the
		// report.
		this.process01(
			checkInfo,
			checkInfo2,
			rect3dGcm
		);
		return true;
	}

	/**
	 * [メイン処理] CSVからオルソ画像作成(TINからの標高差)<br>
	 * <br>
	 * @param checkInfo   チェック・インフォ
	 * @param checkInfo2  チェック・インフォ2
	 * @param rect3dGcm   Gcmの正方範囲
	 */
	private void process01(
			CheckInfo  checkInfo,
			CheckInfo  checkInfo2,
			Rect3d     rect3dGcm
	) {
		// A missing license is only reported here; processing continues, and the flag is later
		// passed to the LAS writer.
		if (this.hasLicense == false) {
			this.landReport.report(
				Reportable.WARNING,
				this.menuName + " - ライセンスが設定されていません"
			);
		}

		File fileOutputJpg = null;
		{
			// Each optional output folder follows the same rule: an empty path turns that output
			// off, and a folder that does not exist is reported and also turns it off, but the run
			// goes on.
			String  path = this.csvToImage01Dialog.getSaveJpg();
			if (path == null || path.length() <= 0) {
				fileOutputJpg = null;
			}
			else {
				fileOutputJpg = new File(path);
				if (fileOutputJpg.exists() == false) {
					this.landReport.report(
						Reportable.WARNING,
						"JPGファイルの保存フォルダ「" +
							fileOutputJpg.getAbsolutePath() +
							"」がありません"
					);
					this.appMediator.showReportLastRow();
					fileOutputJpg = null;
				}
			}
		}

		File fileOutputLas = null;
		{
			String  path = this.csvToImage01Dialog.getSaveLas();
			if (path == null || path.length() <= 0) {
				fileOutputLas = null;
			}
			else {
				fileOutputLas = new File(path);
				if (fileOutputLas.exists() == false) {
					this.landReport.report(
						Reportable.WARNING,
						"LASファイルの保存フォルダ「" +
							fileOutputLas.getAbsolutePath() +
							"」がありません"
					);
					this.appMediator.showReportLastRow();
					fileOutputLas = null;
				}
			}
		}

		File fileOutputCsv = null;
		{
			String  path = this.csvToImage01Dialog.getSaveCsv();
			if (path == null || path.length() <= 0) {
				fileOutputCsv = null;
			}
			else {
				fileOutputCsv = new File(path);
				if (fileOutputCsv.exists() == false) {
					this.landReport.report(
						Reportable.WARNING,
						"CSVファイルの保存フォルダ「" +
							fileOutputCsv.getAbsolutePath() +
							"」がありません"
					);
					this.appMediator.showReportLastRow();
					fileOutputCsv = null;
				}
			}
		}

		// The TIN path is required; a missing or non-existent path stops the run before any point
		// is read.
		String  path = this.csvToImage01Dialog.getOpenTinTxt();
		if (path == null || path.length() == 0) {
			this.landReport.report(
				Reportable.WARNING,
				"TIN(.txt)のフォルダが指定されていません"
			);
			return;
		}
		File  fileTinTxt = new File(path);
		if (fileTinTxt.exists() == false) {
			this.landReport.report(
				Reportable.WARNING,
				"TIN(.txt)のフォルダ「" +
					fileTinTxt.getAbsolutePath() +
					"」がありません"
			);
			return;
		}

		// A null result means no points were read, so nothing is produced.
		Point3s[] point3s =
				this.process10(
					checkInfo,
					checkInfo2,
					rect3dGcm
				);
		if (point3s == null) {
			return;
		}
		this.appMediator.showReportLastRow();

		// The 2D bounds of all points limit which TIN triangles are loaded, keeping the tile to
		// the area the points can be compared against.
		Rect2d rect2dPoint = new Rect2d();
		rect2dPoint.expand(point3s);

		//点群の範囲内にある
		//TIN.txtの三角ポリゴンを読み取り
		TriPointTile triPointTile =
				TriPointTileUtil.readTinTxtInRectangle(
						   fileTinTxt,
						   false,  //inconsiderableExtention
						   rect2dPoint,
						   this,  //measureReport
						   this.appMediator.getLandFrame(),  //parentComponent
						   this.landReport
		);
		// A null tile means the TIN could not be read for this area, so the run stops without
		// output.
		if (triPointTile == null) {
			return;
		}

		int  tileSize = triPointTile.size();
		this.landReport.report(
			Reportable.REPORT,
			   "ポイントの範囲内で、" +
			   "参照するTINの三角ポリゴンの数 = " +
			   Fmt.insertComma(tileSize)
		);
		this.appMediator.showReportLastRow();

		// 点群の2次元範囲
		// 座標系毎に2次元範囲を図郭抽出
		// 図郭毎に画像へRGBを設定
		// 点群の標高をTINの標高と比較
		DataSet[] dataSet =
				this.process20(
					point3s,
					triPointTile
		);

		this.process30(
			dataSet,
			fileOutputJpg,
			fileOutputLas,
			fileOutputCsv,
			checkInfo
		);

	}

	/**
	 * データセット<br>
	 * <br>
	 */
	private class DataSet {

		/**
		 * Sheet name; used as the file name stem for the .jpg, .las and .csv outputs and as the
		 * sheet label in the KML.
		 */
		String    stringSheet;
		/**
		 * Sheet bounds in map coordinates; setRgb ignores points outside them, and the JPEG world
		 * file is written from them.
		 */
		Rect2d    rect2dSheet;

		/** 範囲(点座標) */
		Rect3d    rect3dPoint
			= new Rect3d();

		/** 画像の幅 */
		final int imageSizeX;

		/** 画像の高さ */
		final int imageSizeY;

		/** 下の点を維持するならtrue */
		boolean   isHoldUnder;

		/** 画像の色をセットしたピクセル数 */
		int       countDot;

		/** 画像 */
		BufferedImage bufferedImage;

		/** 各点の標高値 */
		private float[][] elevation;

		/** 点群 */
		ArrayList arrayListPoint3c;

		/**
		 * データセット<br>
		 * @param stringSheet  図郭の文字列
		 * @param rect2dSheet  図郭
		 */
		DataSet(
				String stringSheet,
				Rect2d rect2dSheet
		) {
			// Image size and hold-under mode are read from the dialog once, when the sheet is
			// created, so all sheets of one run share them.
			this.imageSizeX = CSVToImage01Action.this.csvToImage01Dialog.getImageSizeX();
			this.imageSizeY = CSVToImage01Action.this.csvToImage01Dialog.getImageSizeY();
			this.isHoldUnder =
					CSVToImage01Action.this.csvToImage01Dialog.isHoldUnder();
			// The image and elevation buffer stay unallocated here; setRgb calls initialize on the
			// first accepted point, so a sheet that receives no point never allocates an image.
			this.countDot = 0;
			this.bufferedImage = null;
			this.arrayListPoint3c = new ArrayList();

			this.stringSheet = stringSheet;
			this.rect2dSheet = rect2dSheet;
		}

		/**
		 * 初期化<br>
		 * <br>
		 */
		private void initialize() {
			// This guard keeps initialize from reallocating and wiping an image that already holds
			// colours.
			if (this.bufferedImage != null) {
				return;
			}
			this.bufferedImage =
				new BufferedImage(
					this.imageSizeX,
					this.imageSizeY,
					BufferedImage.TYPE_INT_RGB
			);
			// The image is filled with white so that pixels which no point reaches stay white in
			// the saved JPEG.
			for (int yy = 0; yy < this.imageSizeY; yy++) {
				for (int xx = 0; xx < this.imageSizeX; xx++) {
					this.bufferedImage.setRGB(xx, yy, 0xffffffff);
				}
			}

			// Indexed [x][y] with the same coordinates setRgb uses for the image, so each cell
			// stores the height of the point that coloured that pixel.
			this.elevation = new float[this.imageSizeX][];
			for (int xx = 0; xx < this.imageSizeX; xx++) {
				this.elevation[xx] = new float[this.imageSizeY];
				for (int yy = 0; yy < this.imageSizeY; yy++) {
					//初期値は無視する値なのでMAX
					this.elevation[xx][yy] = Float.MAX_VALUE;
				}
			}
		}

		/**
		 * 2D座標にRGBを設定<br>
		 * <br>
		 * @param xx  数学X(xx)
		 * @param yy  数学Y(yy)
		 * @param zz  数学Z(zz)
		 * @param r   赤
		 * @param g   緑
		 * @param b   青
		 */
		void setRgb(
				double xx,
				double yy,
				double zz,
				int    r,
				int    g,
				int    b
		) {

			// The bounds are inclusive, so a point lying exactly on a border shared by two sheets
			// passes this check in both sheets.
			if (xx < this.rect2dSheet.minX) {
				return;
			}
			if (yy < this.rect2dSheet.minY) {
				return;
			}
			if (xx > this.rect2dSheet.maxX) {
				return;
			}
			if (yy > this.rect2dSheet.maxY) {
				return;
			}

			// The first point accepted by this sheet triggers allocation of the image and
			// elevation buffers.
			if (this.bufferedImage == null) {
				this.initialize();
			}

			//0 <= x <= 1
			final double x
					= (xx - this.rect2dSheet.minX)
					/ (this.rect2dSheet.maxX - this.rect2dSheet.minX);
			//0 <= y <= 1
			final double y
					= (yy - this.rect2dSheet.minY)
					/ (this.rect2dSheet.maxY - this.rect2dSheet.minY);

			// X is rounded to the nearest pixel; Y is flipped because image rows grow downward.
			// With a 1000 by 1000 image: x=0 gives 0, x=1 gives 1000 and is clamped to 999; y=1
			// (top edge) gives -0.5, which the int cast truncates to 0, and y=0 gives 999.
			int  imageTargetX = (int) (this.imageSizeX * x + 0.5);
			int  imageTargetY = (int) (this.imageSizeY * (1.0 - y) - 0.5);

			// Clamping keeps border points inside the arrays; several points can map to the same
			// pixel.
			if (imageTargetX < 0) {
				imageTargetX = 0;
			}
			if (imageTargetY < 0) {
				imageTargetY = 0;
			}
			if (imageTargetX >= this.imageSizeX) {
				imageTargetX = this.imageSizeX - 1;
			}
			if (imageTargetY >= this.imageSizeY) {
				imageTargetY = this.imageSizeY - 1;
			}

			boolean isUpdate = false;

			//最初に色を設定するときは必ず実行
			if (this.elevation[imageTargetX][imageTargetY]
					== Float.MAX_VALUE) {
				// countDot rises only on the first write to a pixel, so it counts coloured pixels,
				// not points.
				isUpdate = true;
				this.countDot++;
			}
			else {
				// A later point on an already coloured pixel replaces it only if it is lower
				// (isHoldUnder) or higher (otherwise); equal heights keep the first colour. For
				// example, with 10.0 stored, a point at 9.5 wins only in hold-under mode.
				if (this.isHoldUnder) {
					if (zz < this.elevation[imageTargetX][imageTargetY]) {
						isUpdate = true;
					}
				}
				else {
					if (zz > this.elevation[imageTargetX][imageTargetY]) {
						isUpdate = true;
					}
				}
			}

			if (isUpdate) {
				this.elevation[imageTargetX][imageTargetY] = (float) zz;

				final int rgb = ColorUtil.calcRGB(r, g, b);
				this.bufferedImage.setRGB(imageTargetX, imageTargetY, rgb);

				// rect3dPoint grows only with points that actually coloured a pixel, so it is the
				// extent of the drawn points; the KML and the CheckInfo frame use it.
				this.rect3dPoint.expand(xx, yy, zz);
			}

			return;
		}

	}

	/**
	 * 点群抽出<br>
	 * <br>
	 * @param checkInfo   チェック・インフォ
	 * @param checkInfo2  チェック・インフォ2
	 * @param rect3dGcm   Gcmの正方範囲
	 * @return  Point3s[]
	 */
	private Point3s[] process10(
			CheckInfo  checkInfo,
			CheckInfo  checkInfo2,
			Rect3d     rect3dGcm
	) {
		// Initial capacity for ten million points to limit list regrowth; the points of every
		// input file are collected in this one list.
		final int READ_COUNT = 10000 * 1000;

		ArrayList arrayListPoint = new ArrayList(READ_COUNT);

		//一括
		if (this.csvToImage01Dialog.isFileOrFolderFile() == false) {
			final String openPath =
					this.csvToImage01Dialog.getOpenCsv();
			if (openPath == null || openPath.length() == 0) {
				this.appMediator.showWarningDialog(
					"入力フォルダが指定されていません"
				);
				return null;
			}

			File openFolder = new File(openPath);
			if (openFolder.exists() == false) {
				this.appMediator.showWarningDialog(
					"フォルダ[" +
					openPath +
					"]がありません"
				);
				return null;
			}
			if (openFolder.isDirectory() == false) {
				this.appMediator.showWarningDialog(
					"フォルダ[" +
					openPath +
					"]はフォルダではありません"
				);
				return null;
			}
			// listFiles can return null as well as an empty array; either case stops the run with
			// a warning.
			File[] fileInputCsvFolder = openFolder.listFiles();
			if (fileInputCsvFolder == null || fileInputCsvFolder.length == 0) {
				this.appMediator.showWarningDialog(
					"フォルダ[" +
					openPath +
					"]にファイルがありません"
				);
				return null;
			}

			this.landReport.report(
				Reportable.REPORT,
				"入力フォルダ " + openFolder.getAbsolutePath()
			);

			// The last format flag that is set decides the extension; with none set it stays csv.
			String ext = "csv";
			if (this.csvToImage01Dialog.isFormatCsv()) {
				ext = "csv";
			}
			if (this.csvToImage01Dialog.isFormatTxt()) {
				ext = "txt";
			}
			if (this.csvToImage01Dialog.isFormatDat()) {
				ext = "dat";
			}

			// Only files whose extension matches are read; other entries in the folder are skipped
			// without a message.
			ArrayList listExe = new ArrayList(fileInputCsvFolder.length);
			for (int cnt = 0; cnt < fileInputCsvFolder.length; cnt++) {
				if (StringUtil.isSameExtension(
						fileInputCsvFolder[cnt].getName(),
						ext
				)) {
					listExe.add(fileInputCsvFolder[cnt]);
				}
			}
			if (listExe.isEmpty()) {
				this.appMediator.showWarningDialog(
					"フォルダ[" +
					openPath +
					"]には拡張子" +
					ext +
					"のファイルがありません"
				);
				return null;
			}

			Object[]  objects = listExe.toArray();
			File[]  fileInputCsv = new File[objects.length];
			System.arraycopy(objects, 0, fileInputCsv, 0, objects.length);

			for (int cnt = 0; cnt < fileInputCsv.length; cnt++) {

				//処理
				this.process11(
					fileInputCsv[cnt],
					arrayListPoint,
					checkInfo,
					checkInfo2,
					rect3dGcm
				);

				// Garbage collection is requested and the memory display refreshed after each
				// file, since the points of all files are held together.
				System.gc();
				this.appMediator.updateMemoryStatus();
			}
		}
		//単体
		else {
			final String openPath =
					this.csvToImage01Dialog.getOpenCsv();
			if (openPath == null || openPath.length() == 0) {
				this.appMediator.showWarningDialog(
					"入力ファイルが指定されていません"
				);
				return null;
			}

			File fileInputCsv = new File(openPath);
			if (fileInputCsv.exists() == false) {
				this.appMediator.showWarningDialog(
					"ファイル[" +
					openPath +
					"]がありません"
				);
				return null;
			}
			if (fileInputCsv.isFile() == false) {
				this.appMediator.showWarningDialog(
					"ファイル[" +
					openPath +
					"]はファイルではありません"
				);
				return null;
			}

			//処理
			this.landReport.report(
				Reportable.REPORT,
				"入力ファイル " + fileInputCsv.getAbsolutePath()
			);
			this.process11(
				fileInputCsv,
				arrayListPoint,
				checkInfo,
				checkInfo2,
				rect3dGcm
			);
		}

		// When no file gave any point, null is returned and process01 stops.
		if (arrayListPoint.isEmpty()) {
			return null;
		}

		Object[]  objects = arrayListPoint.toArray();
		Point3s[] point3s = new Point3s[objects.length];
		System.arraycopy(objects, 0, point3s, 0, objects.length);
		return point3s;
	}

	/**
	 * 点群抽出<br>
	 * <br>
	 * @param fileInputCsv     入力ファイルのCSV
	 * @param arrayListPoint   点群
	 * @param checkInfo   チェック・インフォ
	 * @param checkInfo2  チェック・インフォ2
	 * @param rect3dGcm   Gcmの正方範囲
	 */
	private void process11(
			File       fileInputCsv,
			ArrayList  arrayListPoint,
			CheckInfo  checkInfo,
			CheckInfo  checkInfo2,
			Rect3d     rect3dGcm
	) {
		// measureString0 is the progress text shown while this file is read.
		this.measureString0 =
			"リード " + fileInputCsv.getAbsolutePath();

		// Columns default to x, y, z; an order the dialog does not report is logged and still read
		// as x, y, z.
		int xColumnIndex = 0;
		int yColumnIndex = 1;
		int zColumnIndex = 2;

		if (this.csvToImage01Dialog.isRow_x_y_z()) {
			xColumnIndex = 0;
			yColumnIndex = 1;
			zColumnIndex = 2;
		}
		else if (this.csvToImage01Dialog.isRow_y_x_z()) {
			xColumnIndex = 1;
			yColumnIndex = 0;
			zColumnIndex = 2;
		}
		else {
			ErrorLog.println(
				"CSVToImage01Action::process11 " +
				"unknown x y z r g b order"
			);
		}

		Point3s[] point3ss =
			TXTReadPointUtil.readPointFile0(
				fileInputCsv,
				xColumnIndex,
				yColumnIndex,
				zColumnIndex,
				true,  //zHeasoku = true
				0.0,   //plusHeasoku
				this.csvToImage01Dialog.getHeaderRow(),
				this,
				this.landReport
			);
		// A null result leaves this file contributing nothing; in folder mode the loop moves on to
		// the next file.
		if (point3ss == null) {
			return;
		}
		for (int cnt = 0; cnt < point3ss.length; cnt++) {
			arrayListPoint.add(point3ss[cnt]);
		}

		// These extents are for this file only, not for all files read so far.
		Rect3d  rect3dOutput = new Rect3d();
		rect3dOutput.expand(point3ss);
		this.landReport.report(
			Reportable.REPORT,
			   "　東西 " +
			   rect3dOutput.minX +
			   " " +
			   rect3dOutput.maxX +
			   " 幅=" +
			   (rect3dOutput.maxX - rect3dOutput.minX)
		);
		this.landReport.report(
			Reportable.REPORT,
			   "　南北 " +
			   rect3dOutput.minY +
			   " " +
			   rect3dOutput.maxY +
			   " 高さ=" +
			   (rect3dOutput.maxY - rect3dOutput.minY)
		);
		this.landReport.report(
			Reportable.REPORT,
			   "　標高 " +
			   rect3dOutput.minZ +
			   " " +
			   rect3dOutput.maxZ +
			   " 標高差=" +
			   (rect3dOutput.maxZ - rect3dOutput.minZ)
		);

		Chk.wrt(
			"CSVToImage01Action::process11 width = " +
			(rect3dOutput.maxX - rect3dOutput.minX)
		);
		Chk.wrt(
			"CSVToImage01Action::process11 height = " +
			(rect3dOutput.maxY - rect3dOutput.minY)
		);

		return;
	}

	/**
	 * 点群の2次元範囲<br>
	 * 座標系毎に2次元範囲を図郭抽出<br>
	 * 図郭毎に画像へRGBを設定<br>
	 * 点群の標高をTINの標高と比較<br>
	 * <br>
	 * @param point3s  点群
	 * @param triPointTile  TIN.txtから読み取った現在の範囲内の三角ポリゴン
	 * @return  DataSet[]
	 */
	private DataSet[] process20(
			Point3s[]         point3s,
			TriPointTile      triPointTile
	) {
		Chk.wrt(
			"CSVToImage01Action::process20 point3s.length = " +
			   Fmt.insertComma(point3s.length)
		);

		// The 3D bounds of all points decide which map sheets are needed.
		Rect3d rect3dPoint = new Rect3d();
		rect3dPoint.expand(point3s);

		final int coordSystemNumber = this.csvToImage01Dialog.getCoordSystemNumber();
		final int mapLevel          = this.csvToImage01Dialog.getMapLevel();

		//座標系毎に2次元範囲を図郭抽出
		//アンダーライン付きか？
		final boolean isExistingUnderline = false;
		//東西範囲を丸めるか？
		final boolean rounding = false;

		//図郭文字列のコレクション
		final ArrayList listMapNameGcm = new ArrayList(100);
		//図郭範囲のコレクション
		final ArrayList listRect2dGcm = new ArrayList(100);
		// calcSheetRect fills both lists in matching order and returns their size, so index ii in
		// the name list pairs with index ii in the rectangle list.
		final int sheetSize =
				SheetUtil.calcSheetRect(
						coordSystemNumber,
						mapLevel,
						isExistingUnderline,
						rounding,
						rect3dPoint.minX, rect3dPoint.minY,
						rect3dPoint.maxX, rect3dPoint.maxY,
						listMapNameGcm,
						listRect2dGcm,
						this.landReport
		);
		Chk.wrt("CSVToImage01Action::process20 sheet size=" + sheetSize);

		// The RectChecker spans the point bounds and holds each sheet rectangle with its DataSet
		// as the source; process21 queries it for every point.
		Rect2d rect2d = new Rect2d(
				rect3dPoint.minX, rect3dPoint.minY,
				rect3dPoint.maxX, rect3dPoint.maxY
		);

		//点群に対する平面直角座標番号の全図郭範囲
		final RectChecker rectChecker =
				new RectChecker(rect2d, sheetSize);

		DataSet[]  dataSet = new DataSet[sheetSize];

		//図郭毎にデータセットを作成
		for (int ii = 0; ii < sheetSize; ii++) {
			final String stringSheet = (String) listMapNameGcm.get(ii);
			final Rect2d rect2dSheet = (Rect2d) listRect2dGcm.get(ii);
			// Every listed sheet gets a DataSet even if no point later lands in it; such sheets
			// keep countDot at 0 and are skipped when saving.
			dataSet[ii] = new DataSet(stringSheet, rect2dSheet);
			rectChecker.addRect(
					rect2dSheet.minX, rect2dSheet.minY,
					rect2dSheet.maxX, rect2dSheet.maxY,
					dataSet[ii]
			);
		}

		// Colouring fills these DataSet objects in place, so the returned array already holds the
		// results.
		this.process21(point3s, triPointTile, rectChecker);

		return dataSet;
	}

	/**
	 * 図郭毎に画像へRGBを設定<br>
	 * <br>
	 * @param point3sGcm    点群(GCM)
	 * @param triPointTile  TIN.txtから読み取った現在の範囲内の三角ポリゴン
	 * @param rectChecker   点群に対する平面直角座標番号の全図郭範囲
	 */
	private void process21(
			Point3s[]     point3sGcm,
			TriPointTile  triPointTile,
			RectChecker   rectChecker
	) {
		//標高差の範囲(以下)
		final double rangeElevation0
				= this.csvToImage01Dialog.getElevationRangeMin();
		//標高差の範囲(以上)
		final double rangeElevation1
				= this.csvToImage01Dialog.getElevationRangeMax();

		// Points outside the elevation-difference range are dropped unless the matching lower or
		// upper output flag is set.
		final boolean isCreateLower = this.csvToImage01Dialog.isOutputLower();
		final boolean isCreateUpper = this.csvToImage01Dialog.isOutputUpper();

		// listRect is reused for every point; getRectByPoint returns how many entries it holds for
		// the current point.
		final ArrayList listRect = new ArrayList(4);

		//点群の標高をTINの標高と比較
		final Point3d point3dRef = new Point3d();
		{
			// point3dRef is reused: only x and y are set from the current point, and the z read
			// afterwards comes from the TIN lookup.
			this.measureString0 = "画像のピクセルを分割";
			this.measureCountAll = point3sGcm.length;
			for (int ii = 0; ii < point3sGcm.length; ii++) {

				this.measureCountCurrent = ii;
				this.measureString1 =
					Fmt.insertComma(ii) +
					" / " +
					Fmt.insertComma(point3sGcm.length);

				//判定点
				point3dRef.x = point3sGcm[ii].x;
				point3dRef.y = point3sGcm[ii].y;

				//TIN.txtから該当ポリゴンの標高を取得
				if (triPointTile.getElevationOnTin(point3dRef) == false) {
					// When the TIN lookup fails the point is skipped, so it appears in no image,
					// LAS or CSV output.
					continue;
				}

				//標高差
				final double elevationDiff = point3sGcm[ii].z - point3dRef.z;

				// The difference is point height minus TIN height, so a positive value means the
				// point lies above the surface.
				int calcRed = 0;
				int calcGreen = 0;
				int calcBlue = 0;

				// Below-range points become dark grey (64) and above-range points light grey
				// (192), both distinct from the white background.
				if (elevationDiff < rangeElevation0) {
					if (isCreateLower == false) {
						continue;
					}
					calcRed = 64;
					calcGreen = 64;
					calcBlue = 64;
				}
				else if (elevationDiff > rangeElevation1) {
					if (isCreateUpper == false) {
						continue;
					}
					calcRed = 192;
					calcGreen = 192;
					calcBlue = 192;
				}
				else {
					//標高差の範囲を0～1に正規化
					final double zzXOne =
							(elevationDiff - rangeElevation0)
							/ (rangeElevation1 - rangeElevation0);
					// For example, with a range of -1.0 to 1.0 and a difference of 0.5, the
					// normalized value is (0.5 + 1.0) / 2.0 = 0.75.
					final int rgb = ColorUtil.getRgbFromZeroOne(zzXOne);

					// Splits the packed 0xRRGGBB value into its three channels.
					calcRed = (rgb >> 16) & 0xff;
					calcGreen = (rgb >> 8) & 0xff;
					calcBlue = (rgb >> 0) & 0xff;
				}

				//RGBを設定
				final int countRect = rectChecker.getRectByPoint(
					point3sGcm[ii].x,
					point3sGcm[ii].y,
					listRect
				);
				// A point on a border between sheets is drawn into and stored in each of them, so
				// neighbouring LAS or CSV outputs can share points.
				for (int ss = 0; ss < countRect; ss++) {
					//点を含む図郭のデータセット
					final Rect2s rect2s = (Rect2s) listRect.get(ss);
					final DataSet dataSet = (DataSet) rect2s.getSource();

					//マッピング
					dataSet.setRgb(
						point3sGcm[ii].x,
						point3sGcm[ii].y,
						point3sGcm[ii].z,
						calcRed,
						calcGreen,
						calcBlue
					);

					//点群を追加
					final Point3c  point3c
							= new Point3c(
								point3sGcm[ii].x,
								point3sGcm[ii].y,
								point3sGcm[ii].z,
								calcRed,
								calcGreen,
								calcBlue
					);
					// Unlike the image, the list keeps every point that reached the sheet,
					// including points that lost the per-pixel height comparison.
					dataSet.arrayListPoint3c.add(point3c);
				}
			}
		}

		return;
	}

	/**
	 * 各図郭毎の画像を保存
	 * @param dataSet     各図郭毎の画像
	 * @param fileOutputJpg  保存フォルダ
	 * @param fileOutputLas  保存フォルダ
	 * @param fileOutputCsv  保存フォルダ
	 * @param checkInfo   チェック・インフォ
	 */
	private void process30(
			DataSet[]  dataSet,
			File       fileOutputJpg,
			File       fileOutputLas,
			File       fileOutputCsv,
			CheckInfo  checkInfo
	) {
		// Reset so the CheckInfo indexes given in process31 restart at 1 for this run.
		this.consecutiveChecked = 0;

		//各図郭毎の画像を保存
		for (int ii = 0; ii < dataSet.length; ii++) {
			Chk.wrt("CSVToImage01Action::process30 " +
					"ii=" + ii +
					" dataSet.countDot = " +
					Fmt.insertComma(dataSet[ii].countDot)
			);
			// Sheets without a coloured pixel are not saved and get no CheckInfo entry.
			if (dataSet[ii].countDot > 0) {
				this.process31(
					dataSet[ii],
					fileOutputJpg,
					fileOutputLas,
					fileOutputCsv,
					checkInfo
				);
			}
		}

		//KML保存
		final String pathKml = this.csvToImage01Dialog.getSaveKml();
		// The KML is optional; an empty path ends the method after the per-sheet files are
		// written.
		if (pathKml == null || pathKml.length() <= 0) {
			return;
		}

		//塗り分けた図郭(値がある図郭)の数
		int countSheet = 0;
		for (int ii = 0; ii < dataSet.length; ii++) {
			if (dataSet[ii].countDot > 0) {
				countSheet++;
			}
		}
		// Without any coloured sheet no KML is written.
		if (countSheet <= 0) {
			return;
		}

		final String pathKmlToSave;
		// A path without a kml or kmz extension gets .kml appended, e.g. "result" becomes
		// "result.kml", while "result.kmz" is kept.
		if (StringUtil.isSameExtension(pathKml, "kml") == false
		 && StringUtil.isSameExtension(pathKml, "kmz") == false) {
			pathKmlToSave = pathKml + "." + "kml";
		}
		else {
			pathKmlToSave = pathKml;
		}

		final File fileOutputKml = new File(pathKmlToSave);

		final String[]  sheetNameGcms = new String[countSheet];

		/** 図郭範囲(GCM) */
		final Rect3d[]  rect3dGcms = new Rect3d[countSheet];

		// Compacts the coloured sheets into the two arrays in dataSet order; countSheet sized them
		// to match exactly.
		int countCnt = 0;
		for (int ii = 0; ii < dataSet.length; ii++) {
			if (dataSet[ii].countDot <= 0) {
				continue;
			}
			sheetNameGcms[countCnt] = dataSet[ii].stringSheet;
			// Each KML entry is a clone of the drawn-point extent, not the full sheet rectangle.
			rect3dGcms[countCnt] = (Rect3d) dataSet[ii].rect3dPoint.clone();
			countCnt++;
		}

		final int coordSystemNumber =
				this.csvToImage01Dialog.getCoordSystemNumber();

		// Uses the same coordinate system number that chose the sheets in process20.
		KMLSaveUtil.saveKmlFile(
			sheetNameGcms,
			rect3dGcms,
			coordSystemNumber,
			fileOutputKml,
			this.landReport
		);

	}

	/**
	 * 各図郭毎の画像を保存(詳細処理)<br>
	 * <br>
	 * ・色の設定がある値の画像<br>
	 * <br>
	 * @param dataSet1     各図郭毎の画像
	 * @param fileOutputJpg  保存フォルダ
	 * @param fileOutputLas  保存フォルダ
	 * @param fileOutputCsv  保存フォルダ
	 * @param checkInfo   チェック・インフォ
	 */
	private void process31(
			DataSet     dataSet1,
			File        fileOutputJpg,
			File        fileOutputLas,
			File        fileOutputCsv,
			CheckInfo   checkInfo
	) {
		Chk.wrt("CSVToImage01Action::process31 " +
				"dataSet.countDot = " +
				Fmt.insertComma(dataSet1.countDot));

		//色を設定した%を算出
		final double percent =
			   ((double) dataSet1.countDot * 100.0) /
			   (dataSet1.imageSizeX * dataSet1.imageSizeY);

		// The summary reports coloured pixels over total pixels, e.g. 250,000 of a 1000 by 1000
		// image gives 25.000 %; it is attached to the JPEG save report and the CheckInfo remark.
		String  summary = "";
		summary +=
				"色を設定したピクセル数 = " +
				Fmt.insertComma(dataSet1.countDot);
		summary +=
				" / " +
				dataSet1.imageSizeX +
				"x" +
				dataSet1.imageSizeY;
		summary += " " + Fmt.fmt(percent, DECIMAL_PLACE) + " %";

		//画像保存
		if (fileOutputJpg != null && dataSet1.bufferedImage != null) {
			// The JPEG is named after the sheet, and its world file is written next to it from the
			// full sheet rectangle and the image size.
			File  fileImage = new File(
				fileOutputJpg,
				dataSet1.stringSheet + ".jpg"
			);
			try {
				ImageIO.write(dataSet1.bufferedImage, "jpg", fileImage);
			}
			catch (IOException e) {
				e.printStackTrace();
				// A JPEG write error prints the stack trace and returns, so this sheet's LAS, CSV
				// and CheckInfo entry are skipped.
				return;
			}

			this.landReport.reportSave(fileImage, summary);

			//ワールドファイルを保存
			TFWDataUtil.writeWorldFile(
				fileImage,
				dataSet1.rect2dSheet,
				dataSet1.imageSizeX, dataSet1.imageSizeY,
				this.landReport
			);
		}

		//点群データからLAS保存
		if (fileOutputLas != null && dataSet1.arrayListPoint3c.isEmpty() == false) {
			// The LAS is built from every point stored for the sheet, with point data format 2,
			// which in the LAS standard carries RGB.
			Object[]  objects   = dataSet1.arrayListPoint3c.toArray();
			Point3c[] point3css = new Point3c[objects.length];
			System.arraycopy(objects, 0, point3css, 0, objects.length);
			LASPoint[] lasPoint =
					LASPointUtil.createLasPoint(
						point3css,
						2  //pointDataFormatID
			);

			final File fileOutput =
					new File(fileOutputLas, dataSet1.stringSheet + ".las");
			this.measureString0 =
					"保存 " + fileOutput.getAbsolutePath();

			final LASWriter lasWriter = new LASWriter();
			final int numberOfPointRecords =
				lasWriter.saveLasFile0(
					null,  //globalEncoding
					0L,    //fileSourceID
					2,     //versionMinorNo
					null,  //projectID
					lasPoint,
					fileOutput,
					this.hasLicense,
					this
			);
			// The writer returns the number of records written; the save is reported only when
			// that number is above zero.
			if (numberOfPointRecords > 0) {
				this.landReport.reportSave(
					fileOutput,
					"点数=" + Fmt.insertComma(numberOfPointRecords)
				);
			}
			this.appMediator.showReportLastRow();
		}

		//点群データからCSV保存
		if (fileOutputCsv != null && dataSet1.arrayListPoint3c.isEmpty() == false) {
			Object[]  objects   = dataSet1.arrayListPoint3c.toArray();
			Point3c[] point3css = new Point3c[objects.length];
			System.arraycopy(objects, 0, point3css, 0, objects.length);

			final File fileOutput =
					new File(fileOutputCsv, dataSet1.stringSheet + ".csv");
			try {
				final FileOutputStream      fos = new FileOutputStream(fileOutput);
				final BufferedOutputStream  bos = new BufferedOutputStream(fos);
				final PrintStream  ps = new PrintStream(bos);

				// Header row, then one row per point, with coordinates and elevation at
				// DECIMAL_PLACE decimals and colour channels as integers.
				ps.println("数学X,数学Y,標高,R,G,B");
				for (int ii = 0; ii < point3css.length; ii++) {
					ps.print(Fmt.fmt(point3css[ii].x, DECIMAL_PLACE));
					ps.print(",");
					ps.print(Fmt.fmt(point3css[ii].y, DECIMAL_PLACE));
					ps.print(",");
					ps.print(Fmt.fmt(point3css[ii].z, DECIMAL_PLACE));
					ps.print(",");
					ps.print(point3css[ii].getR());
					ps.print(",");
					ps.print(point3css[ii].getG());
					ps.print(",");
					ps.print(point3css[ii].getB());
					ps.println();
				}

				// Closing the PrintStream flushes the buffered stream into the file.
				ps.close();

				this.landReport.reportSave(
					fileOutput,
					"点数=" + Fmt.insertComma(point3css.length)
				);
				this.appMediator.showReportLastRow();
			}
			catch (FileNotFoundException e) {
				this.landReport.report(
					Reportable.WARNING,
					fileOutput.getAbsolutePath() +
					"を保存のため開くことができません"
				);
			}
			catch (IOException e) {
				this.landReport.report(
					Reportable.WARNING,
					fileOutput.getAbsolutePath() +
					"保存でエラーが発生しました"
				);
			}
		}

		//表示範囲／範囲内点
		Polyline3d  polyline3dRect = dataSet1.rect3dPoint.createPolyline3dBox1();
		// The CheckInfo entry uses the extent of the drawn points as both viewport and frame, plus
		// a mark point created from that extent.
		Point3d     point3dMark    = dataSet1.rect3dPoint.createPoint3d();

		//CheckInfo
		this.consecutiveChecked++;
		// The index is a running count over the saved sheets of this run.
		checkInfo.addInfo(
			this.consecutiveChecked,  //index
			dataSet1.stringSheet + " " + summary,  //remark
			polyline3dRect,           //polyline3dViewPort
			point3dMark,              //point3dAll
			polyline3dRect            //polyline3dFrame
		);

		return;
	}
}
