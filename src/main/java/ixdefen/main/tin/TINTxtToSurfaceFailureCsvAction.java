/*
 * Builds gridded elevation CSV files for surface-failure prediction from one TIN text file or from
 * every .txt file in a folder. After the dialog supplies the paths, grid pitch, grid count and
 * coordinate system number, process01 runs three passes. First, process10 and process11 read each
 * TIN only to record its file and extent. Next, process20 lays square tiles of pitch × count over
 * the combined extent. Last, process30 and process31 re-read every TIN overlapping a tile and
 * sample elevations at that tile's grid points. Tiles with at least nine sampled elevations are
 * written to whichever CSV, point kmz and DXF folders are set, then listed in a tile KML and in
 * the confirm info; the loops update and poll the inherited measure fields for progress and
 * cancellation.
 */
package ixdefen.main.tin;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * TINを読み込んで表層崩壊予測用CSVを作成する。<br>
 *
 */
public class TINTxtToSurfaceFailureCsvAction extends
		WelraTroAction {
	private static final long serialVersionUID = 1L;
	/** 機能の名前 */
	private static final String MENU_NAME = "TIN(.txt)から表層崩壊予測用のCSV作成";
	/** 識別子 */
	final static String CSV_FILE_IDENTIFIER = "TINTxtToSurfaceFailureCsv";
	/** バージョン0 */
	final static int CSV_FILE_VERSIION_0 = 0;
	/** 標高値の数の最小値，3×3 */
	private final static int POINT_COUNT_MIN = 3 * 3;
	/** 何桁に加工するか */
	private final static int NUMBER_OF_DIGITS = 3;
	/** 標高値の小数点以下桁数 */
	private final static int DECIMAL_PLACE_Z = 2;
	/** 未定義の高さ初期値 */
	private final static double UNDEF_ELEVATION = -999.0;
	/** DXF出力用のレイヤ名 */
	private static final String DXF_LAYER_NAME_POINT = "POINT", DXF_LAYER_NAME_TILE = "TILE";

	/** ダイアログ */
	private TINTxtToSurfaceFailureCsvDialog tinTxtToSurfaceFailureCsvDialog;

	/**
	 * Construct class.
	 *
	 */
	public TINTxtToSurfaceFailureCsvAction(boolean licensed,
			AppMediator appMediator01) {
		// Passes the fixed menu name so the inherited action uses it as its title, alongside the
		// license flag and mediator.
		super(MENU_NAME, licensed, appMediator01);
	}

	/**
	 * オプションの入力ダイアログをオープンする。
	 *
	 */
	@Override
	public boolean processDialog() {
		// When this OptOpt check returns true, the action counts as licensed, so neither the
		// confirmation below nor the DXF data change in processSaveDxfPoint applies.
		if (OptOpt.option_akiyama_20170222()) hasLicense = true;
		if (!hasLicense) {
			// Without a license the user must agree that part of the output data will be altered;
			// declining cancels the action before the dialog opens.
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部データを改変します"))
				return false;
		}

		LandFrame landFrame = this.appMediator.getLandFrame();
		// The dialog is built, packed and centred only on first use; later runs reuse it and only
		// re-initialize it, so the window keeps its position.
		if (tinTxtToSurfaceFailureCsvDialog == null) {
			tinTxtToSurfaceFailureCsvDialog = new TINTxtToSurfaceFailureCsvDialog(
					MENU_NAME, appMediator);
			tinTxtToSurfaceFailureCsvDialog.initialize();
			tinTxtToSurfaceFailureCsvDialog.pack();
			tinTxtToSurfaceFailureCsvDialog.setLocationToCenter(landFrame);
		} else {
			tinTxtToSurfaceFailureCsvDialog.initialize();
		}
		this.tinTxtToSurfaceFailureCsvDialog.setVisible(true);

		// The whole action proceeds only if the dialog was closed with OK.
		if (!tinTxtToSurfaceFailureCsvDialog.isOK())
			return false;
		return true;
	}

	/**
	 * process01を実行する。<br>
	 *
	 * @return  trueを返す
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo,
			Rect3d rect3dWhole) {
		// Delegates all work; any early stop inside process01 still reports true to the caller.
		process01(checkInfo, confirmInfo, rect3dWhole);
		return (true);
	}

	/**
	 * メニュー「TIN(.txt)から表層崩壊予測用のCSV作成」のメイン処理。
	 *
	 * @param checkInfo        収集用
	 * @param confirmInfo    確認用
	 * @param rect3dWhole    収集した範囲
	 */
	public void process01(CheckInfo checkInfo, CheckInfo confirmInfo,
			Rect3d rect3dWhole) {
		// Each of the three output folders below is optional: an empty or null path leaves its
		// File null, and process31 then skips that output. A path that names a missing folder
		// stops the action before any TIN is read.
		this.landReport.report(Reportable.REPORT, "平面直角座標系番号 = "
				+ this.tinTxtToSurfaceFailureCsvDialog.getCoordSystemNumber());

		// 保存フォルダ
		File folderCsv = null;
		String folder = tinTxtToSurfaceFailureCsvDialog.getSaveCsv();
		if (folder != null && folder.length() > 0) {
			folderCsv = new File(folder);
			if (!folderCsv.exists()) {
				appMediator.showWarningDialog("CSVを保存するフォルダ「" + folderCsv.getAbsolutePath()
						+ "」がありません");
				return;
			}
		}

		// 保存フォルダ（ポイントのkmz）
		File folderKmzPoint = null;
		folder = tinTxtToSurfaceFailureCsvDialog.getSaveKmzPoint();
		if (folder != null && folder.length() > 0) {
			folderKmzPoint = new File(folder);
			if (!folderKmzPoint.exists()) {
				appMediator.showWarningDialog("ポイントのkmzを保存するフォルダ「"
						+ folderKmzPoint.getAbsolutePath() + "」がありません");
				return;
			}
		}

		// 保存フォルダ（ポイントのDXF）
		File folderDxfPoint = null;
		folder = tinTxtToSurfaceFailureCsvDialog.getSaveDxfPoint();
		if (folder != null && folder.length() > 0) {
			folderDxfPoint = new File(folder);
			if (!folderDxfPoint.exists()) {
				appMediator.showWarningDialog("ポイントのDXFを保存するフォルダ「"
						+ folderDxfPoint.getAbsolutePath() + "」がありません");
				return;
			}
		}

		// 最初に全体範囲を知らないといけないのでtxtを読み込む
		this.measureString0 = "TIN(.txt)の範囲等の情報収集";
		// The tile layout in process20 needs the extent of all TINs, so every input is read once
		// before any tile is processed.
		DataSetOpen[] dataSetOpenArray = process10(checkInfo, rect3dWhole);
		if (this.measureCanceled || dataSetOpenArray == null)
			return;
		// process11 discards each parsed TIN and keeps only its file and extent; this requests
		// collection of that memory before the per-tile pass reads the files again.
		System.gc();

		// 最大値・最小値から、DataSetSaveを作成する
		DataSetSave[] dataSetSaveArray = process20(dataSetOpenArray);
		// process20 returns null only when the extent yields no tile, so nothing is written in
		// that case.
		if (dataSetSaveArray == null)
			return;

		// 分割部分ごとに処理する
		process30(dataSetOpenArray, dataSetSaveArray, folderCsv,
				folderKmzPoint, folderDxfPoint);

		// 標高値の数が最小値未満のものは省く
		ArrayList<DataSetSave> arrayList = new ArrayList<DataSetSave>(dataSetSaveArray.length);
		// Also removes tiles never reached after a cancel in process30: their countValidElevation
		// stays 0, below the minimum of 9.
		for (int i = 0; i < dataSetSaveArray.length; i++) {
			if (dataSetSaveArray[i].countValidElevation >= TINTxtToSurfaceFailureCsvAction.POINT_COUNT_MIN)
				arrayList.add(dataSetSaveArray[i]);
		}
		if (arrayList.isEmpty())
			return;
		Object[] objectArray = arrayList.toArray();
		DataSetSave[] dataSetSaveArray2 = new DataSetSave[objectArray.length];
		System.arraycopy(objectArray, 0, dataSetSaveArray2, 0, objectArray.length);

		// The tile KML and the confirm info list only tiles that passed the point-count filter, in
		// tile creation order.
		this.processSaveKmlTile(dataSetSaveArray2);
		this.processConfirm0(dataSetSaveArray2, confirmInfo);
	}

	/**
	 * 入力ファイルのTINのtxtを読み込みデータ領域を収集する。<br>
	 *
	 * @param checkInfo       収集用
	 * @param rect3dWhole    収集した範囲
	 * @return
	 */
	public DataSetOpen[] process10(CheckInfo checkInfo,
			Rect3d rect3dWhole) {
		// Resets the running number that process11 increments, so range entries in checkInfo are
		// numbered from 1 on each run.
		this.consecutiveChecked = 0;

		// フォルダの場合
		ArrayList<DataSetOpen> dataSetOpenArrayList = new ArrayList<DataSetOpen>(100);
		// Folder mode takes every entry whose extension matches "txt" through
		// StringUtil.isSameExtension; file mode takes the single path. In both modes a TIN that
		// cannot be read is skipped with a warning rather than stopping the run.
		if (!tinTxtToSurfaceFailureCsvDialog.isFileOrFolderFile()) {
			String folder = this.tinTxtToSurfaceFailureCsvDialog.getOpenTxt();
			if (folder == null || folder.length() == 0) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return null;
			}
			File openTxtFolder = new File(folder);
			if (!openTxtFolder.exists()) {
				appMediator.showWarningDialog("フォルダ[" + folder + "]がありません");
				return null;
			}
			if (!openTxtFolder.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + folder + "]はフォルダではありません");
				return null;
			}

			File[] fileArray0 = openTxtFolder.listFiles();
			if (fileArray0 == null || fileArray0.length == 0) {
				appMediator.showWarningDialog("フォルダ[" + folder + "]にファイルがありません");
				return null;
			}
			this.landReport.report(Reportable.REPORT, "入力フォルダ " + openTxtFolder.getAbsolutePath());
			String extension = "txt";
			ArrayList<File> openTxtArrayList0 = new ArrayList<File>(fileArray0.length);
			for (int i = 0; i < fileArray0.length; i++) {
				if (StringUtil.isSameExtension(fileArray0[i].getName(), extension))
					openTxtArrayList0.add(fileArray0[i]);
			}
			if (openTxtArrayList0.isEmpty()) {
				appMediator.showWarningDialog("フォルダ[" + folder + "]には拡張子" + extension + "のファイルがありません");
				return null;
			}

			Object[] objectArray0 = openTxtArrayList0.toArray();
			File[] openTxtArray = new File[objectArray0.length];
			System.arraycopy(objectArray0, 0, openTxtArray, 0, objectArray0.length);
			// The measure fields drive the progress display; measureCanceled is polled after each
			// file so a cancel returns null and process01 stops.
			this.measureCountAll = openTxtArray.length;
			for (int i = 0; i < openTxtArray.length; i++) {
				this.measureCountCurrent = i;
				this.measureString1 = (i + 1) + " / " + openTxtArray.length + " " + openTxtArray[i].getName();
				DataSetOpen dataSetOpen0 = process11(openTxtArray[i], checkInfo,
						rect3dWhole);
				if (dataSetOpen0 != null)
					dataSetOpenArrayList.add(dataSetOpen0);

				if (this.measureCanceled)
					return null;
			}
		}

		// ファイルの場合
		else {
			String openTxtFile = tinTxtToSurfaceFailureCsvDialog.getOpenTxt();
			if (openTxtFile == null || openTxtFile.length() == 0) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return null;
			}
			File openTxt = new File(openTxtFile);
			if (!openTxt.exists()) {
				appMediator.showWarningDialog("ファイル[" + openTxtFile + "]がありません");
				return null;
			}
			if (!openTxt.isFile()) {
				appMediator.showWarningDialog("ファイル[" + openTxtFile + "]はファイルではありません");
				return null;
			}
			this.landReport.report(Reportable.REPORT, "入力ファイル " + openTxt.getAbsolutePath());
			DataSetOpen dataSetOpen0 = process11(openTxt, checkInfo, rect3dWhole);
			if (dataSetOpen0 != null)
				dataSetOpenArrayList.add(dataSetOpen0);
		}

		if (dataSetOpenArrayList.isEmpty())
			return null;
		Object[] objectArray1 = dataSetOpenArrayList.toArray();
		DataSetOpen[] dataSetOpenArray = new DataSetOpen[objectArray1.length];
		System.arraycopy(objectArray1, 0, dataSetOpenArray, 0, objectArray1.length);
		// Sorts by file name through DataSetOpen.compareTo, so when several TINs cover one tile,
		// process31 samples them in name order.
		Arrays.sort(dataSetOpenArray);
		return dataSetOpenArray;
	}

	/**
	 * txtを読み込み、DataSetを作成する。<br>
	 *
	 * @param  openTxt
	 * @param  checkInfo      範囲の情報収集用
	 * @param  rect3dWhole   全体の範囲
	 * @return                    作成したDataSetOpen、読み込めない場合はnull
	 */
	private DataSetOpen process11(File openTxt,
			CheckInfo checkInfo, Rect3d rect3dWhole) {
		// Parses the whole TIN only to learn its extent; the parsed data is not kept, and
		// process31 parses the file again for each tile it overlaps.
		TriPointTile triPointTile = TINTxtReader.createTriPointTile(openTxt,
				this.landReport);
		if (triPointTile == null) {
			this.landReport.report(Reportable.WARNING, openTxt
					.getAbsolutePath()
					+ "からTINがリードできません");
			return null;
		}
		Rect3d rect3dOpenTxt0 = triPointTile.getRect3d();
		if (rect3dOpenTxt0 == null) {
			ErrorLog
					.println("TINTxtToSurfaceFailureCsvAction::process11 rect3d0 is null");
			return null;
		}

		// Cloned so the extent stored in DataSetOpen does not share an object with the
		// TriPointTile.
		Rect3d rect3dOpenTxt = (Rect3d) rect3dOpenTxt0.clone();
		DataSetOpen dataSetOpen0 = new DataSetOpen(openTxt, rect3dOpenTxt);

		// 情報収集のための追加
		Polyline3d polyline3d = rect3dOpenTxt.createPolyline3dBox1();
		Point3d point3d = rect3dOpenTxt.createPoint3d();
		this.consecutiveChecked++;
		// Adds the file's box to the collected info, numbered consecutively, and grows the overall
		// range the caller passed in.
		checkInfo.addInfo(consecutiveChecked,
				"TIN(.txt)の範囲 "+openTxt.getName(), polyline3d, point3d,
				polyline3d);

		rect3dWhole.expand(rect3dOpenTxt);

		return (dataSetOpen0);
	}

	/**
	 * 全体範囲に応じて、DataSetSaveを作成する。<br>
	 *
	 * @param dataSetOpen
	 * @return
	 */
	private DataSetSave[] process20(DataSetOpen[] dataSetOpen) {
		Chk.wrt("TINTxtToSurfaceFailureCsvAction::process20 dataSetOpen.length = "+dataSetOpen.length);

		// Takes the union of the file extents again rather than using rect3dWhole, so only files
		// that were read successfully shape the tiles.
		Rect3d rect3dTxtWhole = new Rect3d();
		for (int i = 0; i < dataSetOpen.length; i++)
			rect3dTxtWhole.expand(dataSetOpen[i].rect3dOpenTxt);

		// The tile side is pitch × cell count; for example, pitch 10 and count 50 give tiles 500
		// units wide.
		double deltaW = this.tinTxtToSurfaceFailureCsvDialog.getGridPitch() * this.tinTxtToSurfaceFailureCsvDialog.getGridCount();
		Rect2d rect2dWhole = new Rect2d(rect3dTxtWhole.minX, rect3dTxtWhole.minY, rect3dTxtWhole.maxX, rect3dTxtWhole.maxY);
		rect2dWhole.expandRound(deltaW, deltaW);

		Chk.wrt("TINTxtToSurfaceFailureCsvAction::process20 rect2dWhole.minX = "+rect2dWhole.minX);
		Chk.wrt("TINTxtToSurfaceFailureCsvAction::process20 rect2dWhole.maxX = "+rect2dWhole.maxX);
		Chk.wrt("TINTxtToSurfaceFailureCsvAction::process20 rect2dWhole.minY = "+rect2dWhole.minY);
		Chk.wrt("TINTxtToSurfaceFailureCsvAction::process20 rect2dWhole.maxY = "+rect2dWhole.maxY);

		ArrayList<DataSetSave> arrayList = new ArrayList<DataSetSave>(10000);
		// Tiles start at the expanded minimum and step by deltaW until a tile's far edge would
		// pass the maximum by more than 1 unit. With minY 0, maxY 1000 and deltaW 500, rows 0–500
		// and 500–1000 are made, and 1000–1500 ends the loop. Because of the 1-unit tolerance,
		// rounding error on an exact edge does not drop the last row, while a strip narrower than
		// deltaW at the far edge gets no tile.
		for (int indexY = 0; ; indexY++) {
			double minY = rect2dWhole.minY + deltaW * indexY, maxY = minY + deltaW;
			if (maxY > rect2dWhole.maxY + 1)
				break;

			for (int indexX = 0; ; indexX++) {
				double minX = rect2dWhole.minX + deltaW * indexX, maxX = minX + deltaW;
				if (maxX > rect2dWhole.maxX + 1)
					break;
				Rect2d rect2dTile = new Rect2d(minX, minY, maxX, maxY);
				// indexX and indexY are the tile's column and row from the minimum corner;
				// getBodyName builds every output file name from them.
				arrayList.add(new DataSetSave(indexX, indexY, rect2dTile));
			}
		}
		if (arrayList.isEmpty()) {
			ErrorLog.println("TINTxtToSurfaceFailureCsvAction::process20 arrayList is empty");
			return null;
		}

		Object[] objectArray = arrayList.toArray();
		DataSetSave[] dataSetSave = new DataSetSave[objectArray.length];
		System.arraycopy(objectArray, 0, dataSetSave, 0, objectArray.length);
		Chk.wrt("TINTxtToSurfaceFailureCsvAction::process20 dataSetSave.length = "+dataSetSave.length);
		return dataSetSave;
	}

	/**
	 * 分割部分ごとに処理する。
	 *
	 * @param dataSetOpenArray
	 * @param dataSetSaveArray
	 */
	private void process30(DataSetOpen[] dataSetOpenArray,
			DataSetSave[] dataSetSaveArray, File folderOut,
			File folderKmzPoint, File folderDxfPoint) {
		this.measureString0 = "分割部分毎の処理";
		this.measureCountAll = dataSetSaveArray.length;
		for (int i = 0; i < dataSetSaveArray.length; i++) {
			this.measureCountCurrent = i;
			this.measureString1 = (i + 1) + " / " + dataSetSaveArray.length;
			if (this.measureCanceled)
				return;
			process31(dataSetOpenArray, dataSetSaveArray[i], folderOut,
					folderKmzPoint, folderDxfPoint);
		}
	}

	/**
	 * 分割部分の格子点の標高値をTINから求めて保存する。
	 *
	 * @param dataSetOpenArray
	 * @param dataSetSave
	 */
	private void process31(DataSetOpen[] dataSetOpenArray,
			DataSetSave dataSetSave, File folderOut,
			File folderKmzPoint, File folderDxfPoint) {
		double pitchGrid = this.tinTxtToSurfaceFailureCsvDialog.getGridPitch();
		// The grid covers the tile widened by half a pitch on every side, so gridCount + 2 points
		// are sampled per axis. With pitch 10, count 50 and a tile from 0 to 500, the X points are
		// −5, 5, …, 505, which is 52 points: the centres of the 50 cells plus one point outside
		// each edge.
		int countGrid = this.tinTxtToSurfaceFailureCsvDialog.getGridCount() + 2;
		Rect2d rect2dGrid0 = new Rect2d(dataSetSave.rect2dTile.minX
				- pitchGrid / 2.d, dataSetSave.rect2dTile.minY - pitchGrid
				/ 2.d, dataSetSave.rect2dTile.maxX + pitchGrid / 2.d,
				dataSetSave.rect2dTile.maxY + pitchGrid / 2.d);
		RectGridXY rectGridXY = new RectGridXY(rect2dGrid0.minX, rect2dGrid0.minY,
				rect2dGrid0.maxX, rect2dGrid0.maxY, pitchGrid, false);
		Point3d point3d = new Point3d();
		int count = 0;
		// Only files whose extent meets the tile in plan are parsed. Every hit from every such
		// file is added to the grid and counted, so count totals the hits across all overlapping
		// files.
		for (int i = 0; i < dataSetOpenArray.length; i++) {
			if (!dataSetOpenArray[i].rect3dOpenTxt
					.isIntersect2D(dataSetSave.rect2dTile))
				continue;

			TriPointTile triPointTile = TINTxtReader.createTriPointTile(
					dataSetOpenArray[i].fileOpenTxt, this.landReport);
			if (triPointTile == null)
				continue;

			for (int indexY = 0; indexY < countGrid; indexY++) {
				point3d.y = rect2dGrid0.minY + pitchGrid * indexY;
				for (int indexX = 0; indexX < countGrid; indexX++) {
					point3d.x = rect2dGrid0.minX + pitchGrid * indexX;
					// getElevationOnTin reports whether the point lies on the TIN; only then is
					// point3d.z used and the point added.
					if (triPointTile.getElevationOnTin(point3d)) {
						rectGridXY.addPoint(point3d.x, point3d.y, point3d.z,
								null);
						count++;
					}
				}
			}
		}

		Chk.wrt("TINTxtToSurfaceFailureCsvAction::process31 indexX=" + dataSetSave.indexX +" indexY=" + dataSetSave.indexY + " count="+count);
		// Stored even for tiles that end up too sparse, so process01 can filter on it afterwards.
		dataSetSave.countValidElevation = count;
		dataSetSave.rect3dTile = (Rect3d) rectGridXY.getRect3d().clone();

		// 点数一定値未満の場合はセーブしない
		if (count < TINTxtToSurfaceFailureCsvAction.POINT_COUNT_MIN)
			return;

		if (folderOut != null) {
			this.processSaveCsv0(rectGridXY, dataSetSave, folderOut);
		}

		if (folderKmzPoint != null) {
			this.processSaveKmzPoint(dataSetSave, rectGridXY, folderKmzPoint);
		}

		if (folderDxfPoint != null) {
			this.processSaveDxfPoint(dataSetSave, rectGridXY, folderDxfPoint);
		}
		// Called once per saved tile, so the report view follows the newest lines as each tile
		// finishes.
		appMediator.showReportLastRow();
	}

	/**
	 * 標高値のCSVを保存する。
	 *
	 * @param rectGridXY
	 * @param dataSetSave
	 * @param folderOut
	 */
	private void processSaveCsv0(RectGridXY rectGridXY,
			DataSetSave dataSetSave, File folderOut) {
		String cndFileBodyName = dataSetSave.getBodyName() + ".csv";
		File fileCsv = new File(folderOut, cndFileBodyName);
		// FileNotFoundException must be caught before IOException because it is a subclass; the
		// first catch covers failure to open the file, and the second covers errors raised after
		// opening.
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(fileCsv);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
					fileOutputStream);
			PrintStream printStream = new PrintStream(
					bufferedOutputStream);
			// Returns how many grid cells were written with a real elevation, which is reported
			// alongside the saved file.
			int count = processSaveCsv1(rectGridXY, dataSetSave, printStream);
			printStream.close();
			this.landReport.reportSave(fileCsv, "記録した標高値の数=" + count);
		} catch (FileNotFoundException e) {
			this.landReport
					.report(Reportable.WARNING,
							folderOut.getAbsolutePath() + "を保存のため開くことができません");
		} catch (IOException e) {
			this.landReport.report(Reportable.WARNING,
					folderOut.getAbsolutePath() + "保存でエラーが発生しました");
		}
	}

	/**
	 * 標高値のCSVを書き出す。
	 *
	 * @param rectGridXY
	 * @param dataSetSave
	 * @param printStream
	 * @return   記録した標高値の数
	 */
	private int processSaveCsv1(RectGridXY rectGridXY, DataSetSave dataSetSave,
			PrintStream printStream) {
		rectGridXY.getRect2d();
		rectGridXY.getPointCount();

		double pitchGrid = this.tinTxtToSurfaceFailureCsvDialog.getGridPitch();
		int cellCount = this.tinTxtToSurfaceFailureCsvDialog.getGridCount();
		// Rows and columns hold cellCount + 2 values each, matching the sampling grid of
		// process31, while the header records cellCount. With count 50, the file has the header
		// plus 52 lines of 52 values.
		int pointCount = cellCount + 2;

		// ヘッダ部分：識別子,バージョン,タイルの最小X,タイルの最小Y,格子間距離,格子数
		String text0 = CSV_FILE_IDENTIFIER;
		text0 = text0 + "," + CSV_FILE_VERSIION_0;
		text0 = text0 + "," + Fmt.fmt(dataSetSave.rect2dTile.minX, 1);
		text0 = text0 + "," + Fmt.fmt(dataSetSave.rect2dTile.minY, 1);
		text0 = text0 + "," + Fmt.fmt(pitchGrid, 1);
		text0 = text0 + "," + cellCount;
		printStream.println(text0);

		double z = 0.d;
		int count = 0;

		// Rows are written from the highest Y index down to 0, and each row runs in increasing X
		// index.
		for (int indexY = pointCount - 1; indexY >= 0; indexY--) {
			for (int indexX = 0; indexX < pointCount; indexX++) {
				if (indexX > 0)
					printStream.print(",");
				z = rectGridXY.getAltitude(indexX, indexY);
				// Altitudes above −999 are written with two decimals and counted; any other value
				// is written as UNDEF_ELEVATION, so the returned count equals the cells that pass
				// this test.
				if (z > -999.d) {
					printStream.print(Fmt.fmt(z, DECIMAL_PLACE_Z));
					count++;
				}
				else {
					printStream.print(Fmt.fmt(UNDEF_ELEVATION, DECIMAL_PLACE_Z));
				}
			}
			printStream.println();
		}
		return count;
	}

	/**
	 * kmzのポイントのkmzを保存する。<br>
	 *
	 */
	private void processSaveKmzPoint(DataSetSave dataSetSave, RectGridXY rectGridXY,
			File folderKml) {
		if (folderKml == null)
			return;

		// A null point array leaves the kmz unwritten; the file name matches the tile's CSV, with
		// a .kmz extension.
		Point3s[] point3sArray = rectGridXY.getPoint3s();
		if (point3sArray == null)
			return;

		String cndFileBodyName = dataSetSave.getBodyName() + ".kmz";
		File theExportKmlFile = new File(folderKml, cndFileBodyName);
		// The dialog's coordinate system number is passed so KMLSaveUtil can place the grid
		// points.
		KMLSaveUtil.saveKmlFile("", point3sArray, this.tinTxtToSurfaceFailureCsvDialog.getCoordSystemNumber(), theExportKmlFile, this.landReport);
	}

	/**
	 * KMLのTILEを保存する。<br>
	 *
	 */
	private void processSaveKmlTile(DataSetSave[] dataSetSaveArray) {
		// The tile KML is optional: an empty or null path skips it.
		String strSaveKmlTile = this.tinTxtToSurfaceFailureCsvDialog.getSaveKmlTile();
		if (strSaveKmlTile == null || strSaveKmlTile.length() == 0)
			return;
		// A path whose extension is neither kml nor kmz gets ".kml" appended; "tiles" becomes
		// "tiles.kml", while "a.kmz" stays as given.
		if (!StringUtil.isSameExtension(strSaveKmlTile, "kml")
				&& !StringUtil.isSameExtension(strSaveKmlTile, "kmz"))
			strSaveKmlTile += ".kml";
		File theExportKmlFile = new File(strSaveKmlTile);

		String[] filenameArray = new String[dataSetSaveArray.length];
		Rect3d[] rect3dArray = new Rect3d[dataSetSaveArray.length];
		for (int i = 0; i < dataSetSaveArray.length; i++) {
			// Each tile is labelled with its body name followed by its valid point count formatted
			// by Fmt.insertComma, and outlined by the 3D range measured in process31.
			filenameArray[i] = dataSetSaveArray[i].getBodyName() + " 点数="+Fmt.insertComma(dataSetSaveArray[i].countValidElevation);
			rect3dArray[i] = dataSetSaveArray[i].rect3dTile;
		}
		KMLSaveUtil.saveKmlFile(filenameArray, rect3dArray, this.tinTxtToSurfaceFailureCsvDialog.getCoordSystemNumber(), theExportKmlFile, this.landReport);
	}

	/**
	 * DXFのポイントを保存する。<br>
	 *
	 */
	private void processSaveDxfPoint(DataSetSave dataSetSave, RectGridXY rectGridXY,
			File folderOut) {
		if (folderOut == null)
			return;

		Point3s[] point3sArray = rectGridXY.getPoint3s();
		if (point3sArray == null)
			return;

		String cndFileBodyName = dataSetSave.getBodyName() + ".dxf";
		File theExportDxfFile = new File(folderOut, cndFileBodyName);

		// The drawing range is taken from the grid points themselves. The tile outline, drawn at Z
		// 0, goes on the TILE layer and each point on the POINT layer, with layer "0" also
		// defined.
		Rect3d rect3dFile = new Rect3d();
		rect3dFile.expand(point3sArray);
		DXFData dxf = new DXFData(rect3dFile, theExportDxfFile
				.getName(), theExportDxfFile.getAbsolutePath());
		dxf.addLayer("0", 7, 0);
		dxf.addLayer(DXF_LAYER_NAME_POINT, 7, 0);
		dxf.addLayer(DXF_LAYER_NAME_TILE, 7, 0);

		// TILEを追加
		Polyline3d polyline3d = dataSetSave.rect2dTile.createPolyline3d();
		polyline3d.setZ(0);
		dxf.addPolyline(polyline3d, DXF_LAYER_NAME_TILE);

		// ポイントを追加
		for (int i = 0; i < point3sArray.length; i++)
			dxf.addPoint(point3sArray[i], DXF_LAYER_NAME_POINT);

		dxf.updateDataRect();
		ArrayList<Point3d>[][] pointListArray = null;
		// Ties the DXF data change to the license state that processDialog asked the user to
		// accept.
		boolean doModify = !this.hasLicense;

		boolean isSuccess = dxf.writeToFile(theExportDxfFile
				.getAbsolutePath(), pointListArray, doModify, this.landReport);
		// Saving is reported only when writeToFile reports success, together with the number of
		// points written.
		if (isSuccess)
			this.landReport.reportSave(theExportDxfFile, "ポイント数=" + point3sArray.length);
	}

	/**
	 * 確認用収集を行う。
	 *
	 * @param dataSetSaveArray
	 * @param confirmInfo              確認用収集
	 */
	private void processConfirm0(DataSetSave[] dataSetSaveArray,
			CheckInfo confirmInfo) {
		Rect3d rect0 = null;
		Polyline3d polyline = null;
		Point3d point0 = null;

		// Numbers the confirm entries from 1 on each run and repeats the minimum point-count
		// check, so the method also holds for an unfiltered array.
		this.consecutiveConfirm = 0;
		for (int i = 0; i < dataSetSaveArray.length; i++) {
			if (dataSetSaveArray[i].countValidElevation < TINTxtToSurfaceFailureCsvAction.POINT_COUNT_MIN)
				continue;
			// Each entry shows the tile's 3D box, with the box centre (mid X, mid Y, mid Z of the
			// sampled range) as its point.
			rect0 = (Rect3d) dataSetSaveArray[i].rect3dTile.clone();
			polyline = rect0.createPolyline3dBox1();
			point0 = new Point3d((rect0.minX + rect0.maxX) / 2.d,
					(rect0.minY + rect0.maxY) / 2.d,
					(rect0.minZ + rect0.maxZ) / 2.d);
			this.consecutiveConfirm++;
			confirmInfo.addInfo(this.consecutiveConfirm,
					dataSetSaveArray[i].getBodyName() + "　標高値が有効な点数="+dataSetSaveArray[i].countValidElevation,
					polyline, point0, polyline);
		}
	}

	/**
	 * DataSetSave
	 *
	 */
	private class DataSetSave implements Comparable<Object> {
		/** X方向矩形タイルIndex */
		int indexX;
		/** Y方向矩形タイルIndex */
		int indexY;
		/** TINのタイルの範囲。 */
		Rect2d rect2dTile;
		/** TINのタイルの範囲。 */
		Rect3d rect3dTile = new Rect3d();
		/** 有効な標高値の数 */
		int countValidElevation;

		/**
		 * コンストラクタ
		 *
		 * @param indexX2
		 * @param indexY2
		 * @param rect2dTile2
		 */
		DataSetSave(int indexX2, int indexY2, Rect2d rect2dTile2) {
			// The Rect3d range and the valid elevation count start empty and are filled in by
			// process31.
			this.indexX = indexX2;
			this.indexY = indexY2;
			this.rect2dTile = rect2dTile2;
		}

		/**
		 * ファイル名の拡張子を除く部分。
		 *
		 * @return
		 */
		String getBodyName() {
			// Joins the X index and Y index, each formatted by Fmt.fmtZero with width 3, with an
			// underscore. The tile's CSV, kmz and DXF files and its KML and confirm labels all
			// share this name.
			String file = "" + Fmt.fmtZero(indexX, 3);
			file += "_";
			file += Fmt.fmtZero(indexY, 3);
			return (file);
		}

		/**
		 * ソートしない.
		 */
		public int compareTo(Object o) {
			DataSetSave o0 = (DataSetSave) o;
			return 0;
		}
	}

	/**
	 * DataSetOpen
	 *
	 */
	private class DataSetOpen implements Comparable<Object> {
		/** TINのファイル */
		File fileOpenTxt;
		/** TINの範囲。 */
		Rect3d rect3dOpenTxt = new Rect3d();

		/**
		 * コンストラクタ
		 *
		 */
		DataSetOpen(File openTxt, Rect3d rect3dOpenTxt0) {
			// Holds the file so process31 can parse it again, and its extent so process31 can test
			// overlap without reading it.
			this.fileOpenTxt = openTxt;
			this.rect3dOpenTxt = rect3dOpenTxt0;
		}

		/**
		 * ファイル名昇順の比較メソッド
		 */
		public int compareTo(Object o) {
			DataSetOpen o0 = (DataSetOpen) o;
			// Uses String.compareTo on bare file names, which compares UTF-16 code units and is
			// case-sensitive; for example, "B.txt" sorts before "a.txt".
			return this.fileOpenTxt.getName().compareTo(o0.fileOpenTxt.getName());
		}
	}
}
