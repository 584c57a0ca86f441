/*
 * Builds per-sheet triangulated surfaces from LAS point clouds in two reading passes. A first pass
 * reads each input file once, records its extent and counts points per map sheet in a map keyed by
 * sheet name. The sorted sheets then drive a second pass: for each sheet, only the files that
 * overlap its offset-expanded rectangle are reread and its points are collected. Both passes go
 * through the one processLasPoint callback, and whether dataSetSaveDestination is null decides
 * which pass a point belongs to. Each sheet's points become a simplified TIN that is trimmed,
 * clipped and written as TXT, SHP or DXF, and the sheet list is then written as SHP, DXF and KML.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFText;
import ixdefen.file.dxf.TINDxfWriter;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.las.LASContainer;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASReader;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtWriter;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.RoundNumber;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * LASから図郭別TIN作成のためのクラスです。LASの点群を図郭単位にグルーピングした後、
 * 図郭ごとにDXFやSHP、TXTのTINを保存します。
 * 図郭の一覧は、SHPやDXF、KMLに保存します。
 */
public class LASToSheetTin0Action extends WelraTroAction implements LASContainer
{
	private static final long serialVersionUID = 1L;

	/** メニュー名です。 */
	private static final String MENU_NAME = "LASから図郭別TIN作成";
	/** 0.01mのときの三次元簡略化のスケールです。 */
	private static final double SCALINE_RATIO_100 = 100.0;
	/** 0.1mのときの三次元簡略化のスケールです。 */
	private static final double SCALINE_RATIO_010 = 10;
	/** 1mのときの三次元簡略化のスケールです。 */
	private static final double SCALINE_RATIO_001 = 1.0;

	/** 傾斜角のフィールド名です。 */
	private static final String FILED_NAME_ANGLE = "傾斜角";
	/** 図郭のフィールド名です。 */
	private static final String FIELD_NAME_SHEET = "図郭";
	/** ポイント数のフィールド名です。 */
	private static final String FIELD_NAME_COUNT = "ポイント数";

	/** 傾斜角や座標の小数点以下の桁数です。 */
	private static final int DECIMAL_PLACE_3 = 3;

	/** LASファイルを2D平面直角座標系XY数値に変換するのならtrueです。 */
	private boolean isTransformBlToXy = false;
	/** 2D平面直角座標系の系番号です。 */
	private int coordSystemNumber = 0;
	/** 読み込み中の入力ファイルの情報です。 */
	private DataSetOpen dataSetOpenDestination = null;
	/** 点群を集めている図郭別の情報です。 */
	private DataSetSave dataSetSaveDestination = null;
	/**
	 * Keys are the sheet strings returned by SheetUtil and values are that sheet's DataSetSave. It
	 * is filled only during the counting pass, set to null once copied into a sorted array, and
	 * cleared again in process01's finally block. It is a raw HashMap, so reads need a cast.
	 */
	private HashMap hashMapDataSetSave; // 図郭名ごとの図郭別情報

	/** コンストラクタです。 */
	public LASToSheetTin0Action(boolean hasLicense, AppMediator landMediator)
	{
		super(MENU_NAME, landMediator);
		// Keeps the caller's license flag; processCheckLicense may later raise it to true but
		// never lowers it.
		this.hasLicense = hasLicense;
	}

	//****************************************************************************************
	private LASToSheetTin0Dialog lasToSheetTin0Dialog;

	//****************************************************************************************
	private void processCheckLicense()
	{
		// Each option check and the application license check can only set hasLicense to true. A
		// flag that is already true stays true, and if no check matches, the constructor value is
		// kept.
		if (OptOpt.optionAerotech())
		{
			hasLicense = true;
		}
		if (OptOpt.option_kk_grp_jp_20201018())
		{
			hasLicense = true;
		}
		if (OptOpt.option_dme_co_jp_20240718())
		{
			hasLicense = true;
		}
		if (AppOpt.isLicenseOK())
		{
			hasLicense = true;
		}
	}

	//****************************************************************************************
	/**
	 * ダイアログを表示し、パラメータを設定します。
	 * @return OKボタンが押されるとtrueです。
	 */
	@Override
	public boolean processDialog()
	{
		// The license state is refreshed before asking. When still unlicensed, the user must
		// confirm that only part of the data will be saved, and declining ends the action before
		// the dialog is shown.
		processCheckLicense();
		if (!hasLicense && !appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません"))
		{
			return false;
		}

		//****************************************************************************************
		String className = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only once and reused afterwards; a reused dialog
		// is only re-initialized, so it is not re-centred.
		if (this.lasToSheetTin0Dialog == null)
		{
			this.lasToSheetTin0Dialog = new LASToSheetTin0Dialog(MENU_NAME, className, null, appMediator);
			this.lasToSheetTin0Dialog.initialize();
			this.lasToSheetTin0Dialog.pack();
			this.lasToSheetTin0Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			this.lasToSheetTin0Dialog.initialize();
		}
		this.lasToSheetTin0Dialog.setVisible(true);

		// Only an OK close lets the threaded processing run; any other way of closing returns
		// false.
		if (!this.lasToSheetTin0Dialog.isOK())
		{
			return false;
		}
		return true;
	}


	/** 指定ファイルとINIで作業を処理します。 */
	public void processDialogForBatch(File fileBatchExec, Reportable batchReportable)
	{
		// Batch mode skips the license confirmation and never makes the dialog visible; the
		// settings reach the dialog through the given batch file.
		processCheckLicense();

		String className = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();
		if (this.lasToSheetTin0Dialog == null)
		{
			this.lasToSheetTin0Dialog = new LASToSheetTin0Dialog(MENU_NAME, className, fileBatchExec, appMediator);
			this.lasToSheetTin0Dialog.initialize();
			this.lasToSheetTin0Dialog.pack();
			this.lasToSheetTin0Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			// An existing dialog is re-pointed at the new batch file with updateIni and then
			// re-initialized; a new dialog receives the file in its constructor instead.
			this.lasToSheetTin0Dialog.updateIni(true, fileBatchExec);
			this.lasToSheetTin0Dialog.initialize();
		}
	}


	/** スレッドで処理されます。図郭別TINを作成します。 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3dCheck)
	{
		// Always reports success, whatever was written; problems show up only as warnings and
		// report lines.
		process01(checkInfo, confirmInfo, rect3dCheck);
		return true;
	}


	/** 作業の直接処理です。 */
	public void process01(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3dCheck)
	{
		if (!hasLicense)
		{
			landReport.report(Reportable.WARNING, this.menuName + " - ライセンスが設定されていません");
		}

		// The conversion choice and system number are copied into fields here because
		// processLasPoint, called by the reader for each point, reads them directly.
		isTransformBlToXy = this.lasToSheetTin0Dialog.isTransformBlToXy();
		coordSystemNumber = this.lasToSheetTin0Dialog.getCoordSystemNumber();

		try
		{
			process02(checkInfo, confirmInfo, rect3dCheck);
		}
		finally
		{
			// The per-run state is released even when process02 throws, so a later run starts with
			// no stale destination and the collected point lists can be garbage collected.
			dataSetOpenDestination = null;
			dataSetSaveDestination = null;
			hashMapDataSetSave = null;
		}
	}


	/**
	 * Runs the whole job: reports the settings, performs the counting pass, then one collection
	 * and TIN pass per sheet in sheet-name order, and finally writes the sheet index files and the
	 * confirmation list.
	 */
	public void process02(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3dCheck)
	{
		// 地図情報レベル等の条件を記録する
		if (this.lasToSheetTin0Dialog.isMapLevel2500Four())
		{
			landReport.report(Reportable.REPORT, " 図郭別に保存するファイルの地図情報レベル = 2500の4分割");
		}
		else
		{
			landReport.report(Reportable.REPORT, " 図郭別に保存するファイルの地図情報レベル = " + this.lasToSheetTin0Dialog.getMapLevel());
		}
		boolean sheetClipTrue = this.lasToSheetTin0Dialog.isSheetClipTrue();
		boolean sheetClipFalse = this.lasToSheetTin0Dialog.isSheetClipFalse();
		landReport.report(Reportable.REPORT, "図郭線で三角形を分割する = " + sheetClipTrue);
		landReport.report(Reportable.REPORT, "三角形の重心で図郭を決める = " + sheetClipFalse);
		landReport.report(Reportable.REPORT, " 図郭線からのオフセット（メートル） = " + this.lasToSheetTin0Dialog.getOffsetDistance());
		if (this.lasToSheetTin0Dialog.isMaxSideLength())
		{
			landReport.report(Reportable.REPORT, " 三角ポリゴンの最大辺長を指定する = ON");
			landReport.report(Reportable.REPORT, " 最大辺長 = " + this.lasToSheetTin0Dialog.getMaxSideLength());
		}
		else
		{
			landReport.report(Reportable.REPORT, " 三角ポリゴンの最大辺長を指定する = OFF");
		}

		// 一度、Lasファイル群から点群の範囲を取得し、図郭別にグループ化する
		this.hashMapDataSetSave = new HashMap();
		this.measureString0 = "ポイントデータの範囲等の情報収集";
		// Leaving dataSetSaveDestination null is what makes processLasPoint treat every point read
		// by process10 as a counting-pass point.
		this.dataSetSaveDestination = null;
		DataSetOpen[] dataSetOpenArray = this.process10(checkInfo, confirmInfo, rect3dCheck);
		System.gc();

		// Stops when no file could be read or no point fell in any sheet; any warnings were
		// already shown inside process10.
		if (dataSetOpenArray == null || this.hashMapDataSetSave.isEmpty())
		{
			return;
		}

		// 図郭でソートして、点数を集計する
		Object[] dataSetSaveObject = this.hashMapDataSetSave.values().toArray();
		DataSetSave[] dataSetSaveArray = new DataSetSave[dataSetSaveObject.length];
		System.arraycopy(dataSetSaveObject, 0, dataSetSaveArray, 0, dataSetSaveObject.length);
		// Sorting by sheet name fixes the order of the per-sheet pass, of the index files and of
		// the confirmation entries.
		Arrays.sort(dataSetSaveArray);
		this.hashMapDataSetSave = null;

		int sumPointIn = 0;
		for (int index = 0; index < dataSetSaveArray.length; index++)
		{
			sumPointIn += dataSetSaveArray[index].countPointIn;
		}
		landReport.report(Reportable.REPORT, "全点数 = " + Fmt.insertComma(sumPointIn));
		landReport.report(Reportable.REPORT, "図郭数 = " + dataSetSaveArray.length);
		// The map was non-empty, so the divisor is at least 1. The average uses integer division;
		// for example, 1,000 points over 3 sheets reports 333.
		landReport.report(Reportable.REPORT, "図郭当たりの平均点数 = " + Fmt.insertComma(sumPointIn / dataSetSaveArray.length));
		appMediator.showReportLastRow();

		// 図郭毎のファイルを作成する
		File folderSaveTxt = null;
		String saveTxt = this.lasToSheetTin0Dialog.getSaveTxt();
		// A missing or empty folder path turns that output format off; process20 writes only the
		// formats that have a folder.
		if (saveTxt != null && saveTxt.length() > 0)
		{
			folderSaveTxt = new File(saveTxt);
		}

		File folderSaveShp = null;
		String saveShp = this.lasToSheetTin0Dialog.getSaveShp();
		if (saveShp != null && saveShp.length() > 0)
		{
			folderSaveShp = new File(saveShp);
		}

		File folderSaveDxf = null;
		String saveDxf = this.lasToSheetTin0Dialog.getSaveDxf();
		if (saveDxf != null && saveDxf.length() > 0)
		{
			folderSaveDxf = new File(saveDxf);
		}

		for (int index = 0; index < dataSetSaveArray.length; index++)
		{
			this.measureString0 = "図郭別ファイル保存 " + (index + 1) + " / " + dataSetSaveArray.length + " "
					+ dataSetSaveArray[index].sheetName;
			// process20 sets this again and clears it after collecting, so the callback collects
			// points only while this sheet's files are being reread.
			dataSetSaveDestination = dataSetSaveArray[index];

			this.process20(dataSetOpenArray, dataSetSaveArray[index], folderSaveTxt, folderSaveShp, folderSaveDxf, confirmInfo);
			// Cancellation is checked only between sheets, so the current sheet finishes first. A
			// cancelled run writes no index files and no confirmation entries.
			if (measureCanceled)
			{
				break;
			}
		}
		if (measureCanceled)
		{
			return;
		}

		// Shpファイル
		processSaveShpSheet(dataSetSaveArray);

		// Dxfファイル
		processSaveDxfSheet(dataSetSaveArray);

		// KmlやKmzファイルの処理
		processSaveKml(dataSetSaveArray);

		// The confirmation list is built last, from the same sorted array, after all files are
		// written.
		this.processConfirm0(dataSetSaveArray, confirmInfo);
		System.gc();
		appMediator.updateMemoryStatus();
	}

	/** Lasファイルを読み、ファイルごとの範囲と図郭別の点数を集計します。 */
	public DataSetOpen[] process10(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3dCheck)
	{
		// The dialog names either one LAS file or a folder. In folder mode only files with the las
		// extension directly inside that folder are read; subfolders are not searched.
		ArrayList dataSetOpenArrayList = new ArrayList(100);

		// 入力フォルダの各Lasファイルについて
		if (!this.lasToSheetTin0Dialog.isFileOrFolderFile())
		{
			// 入力フォルダを取得する
			String inputFolder = this.lasToSheetTin0Dialog.getOpenLas();
			if (inputFolder == null || inputFolder.length() == 0)
			{
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				// Each validation failure shows a warning and returns null, which process02 treats
				// as nothing to do.
				return null;
			}
			File folderLas = new File(inputFolder);
			if (!folderLas.exists())
			{
				appMediator.showWarningDialog("フォルダ[" + inputFolder + "]がありません");
				return null;
			}
			if (!folderLas.isDirectory())
			{
				appMediator.showWarningDialog("フォルダ[" + inputFolder + "]はフォルダではありません");
				return null;
			}

			// フォルダ内のファイルをリスティングする
			File[] lasArray0 = folderLas.listFiles();
			if (lasArray0 == null || lasArray0.length == 0)
			{
				appMediator.showWarningDialog("フォルダ[" + inputFolder + "]にファイルがありません");
				return null;
			}
			landReport.report(Reportable.REPORT, "入力フォルダ " + folderLas.getAbsolutePath());

			// Las拡張子のものだけを取り出す
			String extentionLas = "las";
			ArrayList fileArrayList = new ArrayList(lasArray0.length);
			for (int index = 0; index < lasArray0.length; index++)
			{
				if (StringUtil.isSameExtension(lasArray0[index].getName(), extentionLas))
				{
					fileArrayList.add(lasArray0[index]);
				}
			}
			if (fileArrayList.isEmpty())
			{
				appMediator.showWarningDialog("フォルダ[" + inputFolder + "]には拡張子" + extentionLas + "のファイルがありません");
				return null;
			}
			Object[] fileObjectArray = fileArrayList.toArray();
			File[] lasArray = new File[fileObjectArray.length];
			System.arraycopy(fileObjectArray, 0, lasArray, 0, fileObjectArray.length);
			// The progress total is the number of LAS files, and measureCountCurrent advances once
			// per file.
			this.measureCountAll = lasArray.length;

			// 各Lasファイルを読む
			for (int index = 0; index < lasArray.length; index++)
			{
				measureCountCurrent = index;
				this.measureString1 = (index + 1) + " / " + lasArray.length + " " + lasArray[index].getName();
				// A file whose read fails is left out of the list, so the collection pass never
				// rereads it; the remaining files are still read.
				DataSetOpen dataSetOpen = this.processOpen10(lasArray[index], confirmInfo, rect3dCheck);
				if (dataSetOpen != null)
				{
					dataSetOpenArrayList.add(dataSetOpen);
				}
			}
		}
		else
		{
			// 入力ファイルを取得する
			String inputFile = this.lasToSheetTin0Dialog.getOpenLas();
			if (inputFile == null || inputFile.length() == 0)
			{
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return null;
			}
			File lasFile = new File(inputFile);
			if (!lasFile.exists())
			{
				appMediator.showWarningDialog("ファイル[" + inputFile + "]がありません");
				return null;
			}
			if (!lasFile.isFile())
			{
				appMediator.showWarningDialog("ファイル[" + inputFile + "]はファイルではありません");
				return null;
			}
			landReport.report(Reportable.REPORT, "入力ファイル " + lasFile.getAbsolutePath());

			DataSetOpen dataSetOpen = this.processOpen10(lasFile, confirmInfo, rect3dCheck);
			if (dataSetOpen != null)
			{
				dataSetOpenArrayList.add(dataSetOpen);
			}
		}

		// 入力ファイルの情報を配列にする
		if (dataSetOpenArrayList.isEmpty())
		{
			// Returns null when no file was read successfully, even if the folder contained LAS
			// files.
			return null;
		}
		Object[] dataSetOpenObject = dataSetOpenArrayList.toArray();
		DataSetOpen[] dataSetOpenArray1 = new DataSetOpen[dataSetOpenObject.length];
		System.arraycopy(dataSetOpenObject, 0, dataSetOpenArray1, 0, dataSetOpenObject.length);
		// Sorted by file name alone, so the collection pass rereads overlapping files in name
		// order.
		Arrays.sort(dataSetOpenArray1);
		return dataSetOpenArray1;
	}

	/** 1図郭分の点群を集め、TINを作成して保存します。 */
	private void process20(DataSetOpen[] dataSetOpenArray, DataSetSave dataSetSave, File folderSaveTxt, File folderSaveShp, File folderSaveDxf, CheckInfo confirmInfo)
	{
		// 図郭線からのオフセット（メートル）だけ、大きな範囲を指定する
		double offsetDistance = this.lasToSheetTin0Dialog.getOffsetDistance();
		// Expands the sheet on every side by the offset so that triangles crossing the sheet edge
		// can form before clipping. For example, sheet (0,0)-(1000,750) with offset 50 gives
		// (-50,-50)-(1050,800).
		Rect2d rect2dBig = new Rect2d(dataSetSave.rect2dSheet.minX - offsetDistance, dataSetSave.rect2dSheet.minY - offsetDistance, dataSetSave.rect2dSheet.maxX
				+ offsetDistance, dataSetSave.rect2dSheet.maxY + offsetDistance);
		dataSetSave.rect2dExpand = rect2dBig;
		dataSetSaveDestination = dataSetSave;

		// 範囲が重なるLasファイルから、拡張した範囲内の点を集める
		for (int inputFileIndex = 0; inputFileIndex < dataSetOpenArray.length; inputFileIndex++)
		{
			// この入力Lasファイルが計算対象か判断する
			if (dataSetOpenArray[inputFileIndex].rect3dOpenTxt.isIntersect2D(rect2dBig))
			{
				// Only files whose counting-pass extent meets the expanded rectangle are reread.
				// While they are read, processLasPoint sends each point to processOpen21 because
				// dataSetSaveDestination now points at this sheet.
				this.processOpen20(dataSetOpenArray[inputFileIndex].fileOpenTxt);
			}
		}
		// countPoint3s counts the points in the expanded rectangle, so it includes offset-band
		// points from neighbouring sheets and can exceed countPointIn. The index SHP, the KML
		// names and the confirmation labels show this value.
		dataSetSave.countPoint3s = dataSetSave.arrayListPoint3d.size();
		// Cleared before the TIN work so that no later read adds points to this sheet.
		dataSetSaveDestination = null;
		Chk.wrt("LASToSheetTin0Action::process20 " + dataSetSave.sheetName + " " + Fmt.insertComma(dataSetSave.arrayListPoint3d.size()));
		if (dataSetSave.arrayListPoint3d.isEmpty())
		{
			return; // 内部点の存在をチェック
		}

		// TIN作成に使える点が3点以上あるか調べる
		Point3d[] grossPoint3dArray = Point3dUtil.systemArraycopy(dataSetSave.arrayListPoint3d);
		// Fewer than three points cannot form a triangle, so the sheet is skipped without writing
		// any file.
		if (grossPoint3dArray.length < 3)
		{
			return;
		}
		landReport.report(Reportable.REPORT, dataSetSave.sheetName + " TIN作成に使うポイントの総数 = " + Fmt.insertComma(grossPoint3dArray.length));
		appMediator.showReportLastRow();

		// 三次元簡略化のスケールを確認する
		double zScaleCoeff;
		// The point-interval option picks the scale passed to TIN simplification: 0.01 m gives
		// 100, 0.1 m gives 10, and any other choice gives 1.
		if (this.lasToSheetTin0Dialog.isPointInterval00010())
		{
			zScaleCoeff = SCALINE_RATIO_100;
		}
		else if (this.lasToSheetTin0Dialog.isPointInterval00100())
		{
			zScaleCoeff = SCALINE_RATIO_010;
		}
		else
		{
			zScaleCoeff = SCALINE_RATIO_001;
		}

		// 簡略化されたTINを作成する
		TriPoint[] triPointFromSimplify = TINUtil.createPointTinHighDensity(grossPoint3dArray, null, zScaleCoeff, true, "", appMediator.getLandFrame());
		// A null result ends this sheet with no file written and no warning.
		if (triPointFromSimplify == null)
		{
			return;
		}
		TriPointTile triPointTileSimplify = TriPointTileUtil.createTriPointTile(triPointFromSimplify);
		Chk.wrt("LASToSheetTin0Action::process20 tri count = " + triPointTileSimplify.size());

		// 最大辺長を超える三角形を削除する
		TriPointTile triPointTileSimplify1 = triPointTileSimplify;
		if (this.lasToSheetTin0Dialog.isMaxSideLength())
		{
			double maxSideLength = this.lasToSheetTin0Dialog.getMaxSideLength();
			if (maxSideLength > 0)
			{
				// Long-edge removal is applied only when the option is on and the length is
				// positive; a zero or negative length keeps every triangle.
				triPointTileSimplify1 = TriPointTileUtil.removeLongEdgeTriangle(triPointTileSimplify1, maxSideLength);
				if (triPointTileSimplify1 == null)
				{
					Chk.wrt("LASToSheetTin0Action::process20 null triPointTile1");
					return;
				}
			}
		}

		//**************************************************************************************
		boolean isSheetClipTrue = this.lasToSheetTin0Dialog.isSheetClipTrue();
		this.lasToSheetTin0Dialog.isSheetClipFalse();

		// 図郭内の三角ポリゴンを取り出す
		TriPoint[] clippedTriPointArray;
		// With clipping on, triangles are cut along the sheet lines with coordinates rounded as
		// noted below. Otherwise whole triangles are chosen by getInsideOnSpecial against the
		// sheet rectangle, the mode the report describes as deciding by triangle centroid. Either
		// way, the offset band only helps build the TIN.
		if (isSheetClipTrue)
		{
			RoundNumber roundNumberPoint = new RoundNumber(3, 3, DECIMAL_PLACE_3); // 厳密にせず、1mm四捨五入でTINポリゴンを保存する
			clippedTriPointArray = TINUtil.getClippedTriPoint(triPointTileSimplify1, dataSetSave.rect2dSheet.minX, dataSetSave.rect2dSheet.minY, dataSetSave.rect2dSheet.maxX, dataSetSave.rect2dSheet.maxY,
					roundNumberPoint);
		}
		else
		{
			clippedTriPointArray = TriPointUtil.getInsideOnSpecial(triPointTileSimplify1.getTriPointArray(), dataSetSave.rect2dSheet);
		}
		if (clippedTriPointArray == null)
		{
			landReport.report(Reportable.WARNING, dataSetSave.sheetName + "について、図郭内の三角ポリゴンはありません");
			return;
		}

		// ゼロ面積と負面積を排除する
		TriPoint[] triArray1 = TriPointUtil.removeZeroAndNegativeArea(clippedTriPointArray);
		if (triArray1 == null)
		{
			return;
		}
		dataSetSave.countTriPolygon = triArray1.length;
		// The remaining triangles are re-tiled so that every writer receives the same final set.
		TriPointTile triPointTileSimplify2 = TriPointTileUtil.createTriPointTile(triArray1);

		// 結果をファイルに保存する
		if (folderSaveTxt != null)
		{
			processSaveTxt(dataSetSave, triPointTileSimplify2, folderSaveTxt);
		}
		if (folderSaveShp != null)
		{
			processSaveShp(dataSetSave, triPointTileSimplify2, folderSaveShp);
		}
		if (folderSaveDxf != null)
		{
			processSaveDxf(dataSetSave, triPointTileSimplify2, folderSaveDxf);
		}

		// The sheet's points are released after saving, before the next sheet is collected;
		// countPoint3s still holds their number.
		dataSetSave.arrayListPoint3d = null;
		System.gc();
		appMediator.showReportLastRow();
		return;
	}

	/** 指定されたLasファイルを読み、ファイルの範囲と図郭別の点数を集計します。 */
	private DataSetOpen processOpen10(File inputFileOpen, CheckInfo confirmInfo, Rect3d rect3dCheck)
	{
		measureString1 = "リード " + inputFileOpen.getAbsolutePath();
		if (dataSetSaveDestination == null)
		{
			// 図郭変換未判断
		}
		// dataSetOpenDestination must be set before readLasFile, because processLasPoint expands
		// its extent for each counting-pass point; it is cleared right after the read.
		DataSetOpen dataSetOpen = new DataSetOpen(inputFileOpen);
		dataSetOpenDestination = dataSetOpen;

		// Lasファイルを読んで、各点をprocessLasPointで処理する
		LASReader lasRead = new LASReader();
		LandFrame landFrame = appMediator.getLandFrame();
		// The reader calls back this object's processLasPoint for each point in the file.
		boolean status = lasRead.readLasFile(inputFileOpen, this, landReport, false, landFrame);
		dataSetOpenDestination = null;
		if (!status)
		{
			return null;
		}
		Chk.wrt("LASToSheetTin0Action::processOpen10 status=" + status);

		//************************************************************************
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();
		return dataSetOpen;
	}

	private void processOpen20(File inputFileOpen)
	{
		// 入力Lasファイルを開く
		this.measureString1 = "リード " + inputFileOpen.getAbsolutePath();
		LASReader lasRead = new LASReader();
		LandFrame landFrame = appMediator.getLandFrame();
		// Uses the same reader as the counting pass but needs no DataSetOpen: with
		// dataSetSaveDestination set, points go into the current sheet's list.
		boolean status = lasRead.readLasFile(inputFileOpen, this, landReport, false, landFrame);
		if (!status)
		{
			return;
		}
		Chk.wrt("LASToSheetTin0Action::processOpen20 status=" + status);

		// 読み出し状況を報告する
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();
		return;
	}

	/** Lasファイルから読み出された各点の処理です。 */
	@Override
	public void processLasPoint(LASHeader header, double xReal, double yReal, double zReal, int intensity, byte returnNumber, byte numberOfReturns,
			byte scanDirectionFlag, byte edgeOfFlightLine, byte classification, short scanAngleRank, int userData, double gpsTime, int red, int green,
			int blue, int nir, byte[] recordLength)
	{
		// 変数に付け替える
		double pointX = xReal;
		double pointY = yReal;
		// With conversion on, each input pair is converted using the chosen system number, and the
		// result is read from BL2XY's static coordinateX and coordinateY right after the call. A
		// failed conversion logs the values and drops the point in either pass.
		if (this.isTransformBlToXy)
		{
			if (!BL2XY.calcXYDegree(xReal, yReal, coordSystemNumber))
			{
				ErrorLog.println("LASToSheetTin0Action::processLasPoint fail coordSystemNumber=" + coordSystemNumber + " lasX=" + xReal + " lasY=" + yReal);
				return;
			}
			pointX = BL2XY.coordinateX;
			pointY = BL2XY.coordinateY;
		}

		// A null sheet destination means the counting pass, during which dataSetOpenDestination is
		// set; otherwise the point belongs to the collection pass for one sheet. In the counting
		// pass the file extent grows even when processOpen11 then finds no sheet.
		if (dataSetSaveDestination == null)
		{
			// 図郭別の保存先がなければ、範囲と図郭別の点数を集計する
			dataSetOpenDestination.rect3dOpenTxt.expand(pointX, pointY, zReal);
			processOpen11(pointX, pointY, zReal);
		}
		else
		{
			processOpen21(pointX, pointY, zReal);
		}
	}

	private void processOpen11(double x, double y, double z)
	{
		// 地図情報レベルから図郭の四角形を求める
		String sheetString;
		// Finds the sheet for each point: SheetUtil returns the sheet name and fills rect2dSheet
		// with that sheet's bounds, based on the system number, the map level and the 2500
		// four-part flag.
		int mapLevel = this.lasToSheetTin0Dialog.getMapLevel();
		boolean is4Part = this.lasToSheetTin0Dialog.isMapLevel2500Four();
		Rect2d rect2dSheet = new Rect2d();
		sheetString = SheetUtil.calcSheetRectFromPoint(this.lasToSheetTin0Dialog.getCoordSystemNumber(), mapLevel, is4Part, false, x, y, rect2dSheet, landReport);
		// A point with no sheet is not counted anywhere, although it has already widened its
		// file's extent.
		if (sheetString == null)
		{
			Chk.wrt("LASToSheetTin0Action::process10 null stirng");
			return;
		}

		// 対応する図郭に対応付けする
		DataSetSave dataSetSave = (DataSetSave) hashMapDataSetSave.get(sheetString);
		// The first point of a sheet creates its entry with that point's box and the freshly
		// computed sheet rectangle; later points only widen the box and raise countPointIn. Each
		// new entry allocates a point list with an initial capacity of one million.
		if (dataSetSave == null)
		{
			Rect3d rect3dPoint = new Rect3d(x, y, z, x, y, z);
			dataSetSave = new DataSetSave(sheetString, rect2dSheet, rect3dPoint);
			hashMapDataSetSave.put(sheetString, dataSetSave);
		}
		dataSetSave.rect3dPoint.expand(x, y, z);
		dataSetSave.countPointIn++;
	}

	private void processOpen21(double x, double y, double z)
	{
		// Points outside the expanded rectangle are ignored, so a sheet collects its own points
		// plus an offset-wide band. A point inside that band is collected by each sheet whose
		// expanded rectangle covers it.
		if (!dataSetSaveDestination.rect2dExpand.isInsideOn(x, y, false))
		{
			return;
		}
		Point3d point3d = new Point3d(x, y, z);
		dataSetSaveDestination.arrayListPoint3d.add(point3d);
		return;
	}

	private void processSaveShp(DataSetSave record2sheet, TriPointTile triPointTile, File folderSaveShp)
	{
		// 図郭別のファイルの保存先ファイルを決める
		File fileShp = new File(folderSaveShp, record2sheet.sheetName + ".shp");

		// Shpフィールド等の情報を決める
		final String[] fieldName = new String[1];
		final char[] fieldType = new char[1];
		final int[] fieldLength = new int[1];
		final int[] fildDecimal = null;
		final int[] fieldOption = null;
		final int[] fieldUnit = null;
		// A single numeric field of width 8 holds each triangle's slope angle in degrees,
		// formatted with three decimals.
		fieldName[0] = FILED_NAME_ANGLE;
		fieldType[0] = 'N';
		fieldLength[0] = 8;

		// Shpファイルを作成する
		SHPData shpDataSave = new SHPData(15, fileShp.getName(), fileShp.getAbsolutePath(), fieldName, fieldType, fieldLength, fildDecimal, fieldOption, fieldUnit, landReport);
		shpDataSave.setEditable();

		// Shpレコードに変換して出力する
		TriPoint[] triPointArray = triPointTile.getTriPointArray();
		for (int index0 = 0; index0 < triPointArray.length; index0++)
		{
			// SHPレコードを作る
			SHPRecord shpRecord = shpDataSave.createNewRecord();
			String slopeString = Fmt.fmt(triPointArray[index0].getSlopeAngleDegree(), DECIMAL_PLACE_3);
			shpRecord.setAttributeString(FILED_NAME_ANGLE, slopeString);
			Polyline3d polyline3d = triPointArray[index0].createPolyline3d();
			// Each triangle becomes a closed 3D polyline; its vertex order is reversed before it
			// is wrapped as an SHPPolyline and added as one record.
			polyline3d.reverse();

			// Shp三次元と組み合わせる
			SHPPolyline shpPolyline;
			shpPolyline = new SHPPolyline(polyline3d, true, false, shpRecord);
			shpRecord.addElement(shpPolyline);
			shpDataSave.addRecord(shpRecord);
		}

		// SHPファイルに保存する
		boolean unlicensed = !hasLicense;
		SHPWriteUtil.writeShpFile(shpDataSave, fileShp, landReport, "三角ポリゴン数=" + Fmt.insertComma(triPointArray.length), unlicensed);
		return;
	}

	private void processSaveDxf(DataSetSave record2sheet, TriPointTile triPointTile, File folderSaveDxf)
	{
		// 図郭別のファイルの保存先ファイルを決める
		File fileDxf = new File(folderSaveDxf, record2sheet.sheetName + ".dxf");

		// DXFに変換して出力する
		int triPointCount = triPointTile.size();
		// The writer is sized to the triangle count and receives every triangle through the tile
		// before the file is written.
		TINDxfWriter tinDxfWriter = new TINDxfWriter(triPointCount);
		triPointTile.sendTriPointToProcessable(tinDxfWriter);

		// Dxfファイルに保存する
		double[] layerColor = null;
		boolean unlicensed = !hasLicense;
		boolean write0OK = tinDxfWriter.writeDxfFile(fileDxf.getAbsolutePath(), 1, true, layerColor, landReport, unlicensed);
		if (write0OK)
		{
			landReport.reportSave(fileDxf, "三角ポリゴン数=" + Fmt.insertComma(triPointCount));
		}
	}

	private void processSaveTxt(DataSetSave record2sheet, TriPointTile triPointTile, File folderSaveTxt)
	{
		// 図郭別のファイルの保存先ファイルを決める
		File fileTxt = new File(folderSaveTxt, record2sheet.sheetName + ".txt");

		// TXTに変換して出力する
		int triPointCount = triPointTile.size();
		ArrayList arrayList = new ArrayList(triPointCount);
		// The tile's triangles are gathered into the list for TINTxtWriter, and a successful write
		// is reported with the triangle count.
		triPointTile.referTriPoint(arrayList);
		TINTxtWriter tinTxtWriter = new TINTxtWriter(arrayList);

		// Txtファイルに保存する
		boolean unlicensed = !hasLicense;
		boolean write0OK = tinTxtWriter.writeTxtFile(fileTxt.getAbsolutePath(), true, false, landReport, unlicensed);
		if (write0OK)
		{
			landReport.reportSave(fileTxt, "三角ポリゴン数=" + Fmt.insertComma(triPointCount));
		}
	}

	/** 図郭の一覧をShpファイルに保存します。 */
	private void processSaveShpSheet(DataSetSave[] dataSetSaveArray)
	{
		// Shpファイルの保存先を決める
		String saveShpSheet = this.lasToSheetTin0Dialog.getSaveShpSheet();
		// An empty path skips the sheet index SHP. A name without the shp extension gets .shp
		// appended, for example sheets becomes sheets.shp.
		if (saveShpSheet == null || saveShpSheet.length() == 0)
		{
			return;
		}
		if (!StringUtil.isSameExtension(saveShpSheet, "shp"))
		{
			saveShpSheet += ".shp";
		}
		File fileShp = new File(saveShpSheet);

		// Shpフィールド等の情報を決める
		final String[] fieldName = new String[2];
		final char[] fieldType = new char[2];
		final int[] fieldLength = new int[2];
		int[] fildDecimal = new int[2];
		int[] fieldOption = null;
		int[] fieldUnit = null;
		int field = 0;
		fieldName[field] = FIELD_NAME_SHEET; // 図郭
		fieldType[field] = 'C';
		// The sheet-name field width is taken from the length of the first sorted sheet's name.
		// The array is non-empty here because process02 returns earlier otherwise.
		fieldLength[field] = dataSetSaveArray[0].sheetName.length();
		field++;
		fieldName[field] = FIELD_NAME_COUNT; // ポイント数
		fieldType[field] = 'N';
		fieldLength[field] = 10;

		// Shpファイルを作成する
		SHPData shpDataSave = new SHPData(5, fileShp.getName(), fileShp.getAbsolutePath(), fieldName, fieldType, fieldLength, fildDecimal, fieldOption, fieldUnit, landReport);
		shpDataSave.setEditable();

		// Shpレコードに変換して出力する
		for (int recordIndex = 0; recordIndex < dataSetSaveArray.length; recordIndex++)
		{
			// SHPレコードを作る
			SHPRecord shpRecord = shpDataSave.createNewRecord();
			shpRecord.setAttributeString(FIELD_NAME_SHEET, dataSetSaveArray[recordIndex].sheetName);
			// The point count written is countPoint3s from the collection pass, offset band
			// included.
			shpRecord.setAttributeInt(FIELD_NAME_COUNT, dataSetSaveArray[recordIndex].countPoint3s);

			// Shp3次元ポリゴンを作る
			Rect2d rect2dSheet = dataSetSaveArray[recordIndex].rect2dSheet;
			// Each sheet outline is a five-vertex ring at Z 0 that closes back on its first
			// corner, reversed like the triangle polygons.
			Polyline3d polyline3d = new Polyline3d(5); // 閉多角形
			polyline3d.add(rect2dSheet.minX, rect2dSheet.minY, 0);
			polyline3d.add(rect2dSheet.maxX, rect2dSheet.minY, 0);
			polyline3d.add(rect2dSheet.maxX, rect2dSheet.maxY, 0);
			polyline3d.add(rect2dSheet.minX, rect2dSheet.maxY, 0);
			polyline3d.add(rect2dSheet.minX, rect2dSheet.minY, 0);
			polyline3d.reverse();

			// Shp三次元と組み合わせる
			SHPPolyline shpPolyline;
			shpPolyline = new SHPPolyline(polyline3d, true, false, shpRecord);
			shpRecord.addElement(shpPolyline);
			shpDataSave.addRecord(shpRecord);
		}

		// Shpを保存する
		boolean unlicensed = !hasLicense;
		SHPWriteUtil.writeShpFile(shpDataSave, fileShp, landReport, "図郭の数=" + Fmt.insertComma(dataSetSaveArray.length), unlicensed);
		return;
	}

	/** 図郭の一覧をDxfファイルに保存します。 */
	private void processSaveDxfSheet(DataSetSave[] dataSetSaveArray)
	{
		// Dxfファイルの保存先を決める
		String saveDxfSheet = this.lasToSheetTin0Dialog.getSaveDxfSheet();
		if (saveDxfSheet == null || saveDxfSheet.length() == 0)
		{
			return;
		}
		if (!StringUtil.isSameExtension(saveDxfSheet, "dxf"))
		{
			saveDxfSheet += ".dxf";
		}
		File fileDxf = new File(saveDxfSheet);

		// xy範囲を集計する
		Rect3d rect3d = new Rect3d();
		for (int i = 0; i < dataSetSaveArray.length; i++)
		{
			rect3d.expand(dataSetSaveArray[i].rect3dPoint);
		}
		DXFData dxfFileDataSave = new DXFData(rect3d, fileDxf.getName(), fileDxf.getAbsolutePath());

		// 図郭ごとのレイヤを追加する
		for (int i = 0; i < dataSetSaveArray.length; i++)
		{
			// Each sheet gets its own layer named after it, with color 7 and weight 0.
			int lineColor = 7;
			int lineWeight = 0;
			dxfFileDataSave.addLayer(dataSetSaveArray[i].sheetName, lineColor, lineWeight);
		}

		// 図郭ごとにDxfのポリラインを作る
		double offsetDistance = this.lasToSheetTin0Dialog.getOffsetDistance();
		// The label placement comes from the offset: the text starts offset/10 in from the sheet's
		// minimum corner, and the offset is passed for both size arguments. For example, offset 50
		// gives a 5 margin and sizes of 50.
		double textMargin = offsetDistance / 10.0; // 図郭の角から文字までの間隔
		for (int i = 0; i < dataSetSaveArray.length; i++)
		{
			Rect2d rect2dSheet = dataSetSaveArray[i].rect2dSheet;
			// The outline and label are placed at the highest Z among the sheet's counting-pass
			// points.
			double zMaxPoint = dataSetSaveArray[i].rect3dPoint.maxZ;
			Polyline3d polyline3d = new Polyline3d(5); // 閉多角形
			polyline3d.add(rect2dSheet.minX, rect2dSheet.minY, zMaxPoint);
			polyline3d.add(rect2dSheet.maxX, rect2dSheet.minY, zMaxPoint);
			polyline3d.add(rect2dSheet.maxX, rect2dSheet.maxY, zMaxPoint);
			polyline3d.add(rect2dSheet.minX, rect2dSheet.maxY, zMaxPoint);
			polyline3d.add(rect2dSheet.minX, rect2dSheet.minY, zMaxPoint);
			String layerName = dataSetSaveArray[i].sheetName;
			dxfFileDataSave.addPolyline(polyline3d, layerName);

			DXFText dxfText = new DXFText(dataSetSaveArray[i].sheetName, "STANDARD", rect2dSheet.minX + textMargin, rect2dSheet.minY + textMargin, zMaxPoint, offsetDistance, offsetDistance, 0,
					false, 256);
			dxfFileDataSave.addText(dxfText, layerName, null);
		}

		// Dxfを保存する
		ArrayList[][] byteArrayinputStreamLists = null;
		boolean unlicensed = !hasLicense;
		boolean writeOK = dxfFileDataSave.writeToFile(fileDxf.getAbsolutePath(), byteArrayinputStreamLists, unlicensed, landReport);
		if (writeOK)
		{
			landReport.reportSave(fileDxf, "図郭の数=" + dataSetSaveArray.length);
		}
		return;
	}

	// KMLやKMZファイルの処理-------------------------------------------------------------------------
	private void processSaveKml(DataSetSave[] dataSetSaveArray)
	{
		// ファイルを準備する
		String saveKmlSheet = this.lasToSheetTin0Dialog.getSaveKmlSheet();
		if (saveKmlSheet == null || saveKmlSheet.length() == 0)
		{
			return;
		}
		// Paths ending in kml or kmz are kept as they are; any other path gets .kml appended.
		if (!StringUtil.isSameExtension(saveKmlSheet, "kml") && !StringUtil.isSameExtension(saveKmlSheet, "kmz"))
		{
			saveKmlSheet += ".kml";
		}

		// 大きさ等を集計する
		String[] nameArray = new String[dataSetSaveArray.length];
		Rect3d[] rect3dArray = new Rect3d[dataSetSaveArray.length];
		for (int i = 0; i < dataSetSaveArray.length; i++)
		{
			// Each KML name joins the sheet name with countPoint3s, and its box is the sheet's
			// counting-pass point box, passed together with the system number.
			nameArray[i] = dataSetSaveArray[i].sheetName + " 点数=" + Fmt.insertComma(dataSetSaveArray[i].countPoint3s);
			rect3dArray[i] = dataSetSaveArray[i].rect3dPoint;
		}
		int coordinateSystemNumber = this.lasToSheetTin0Dialog.getCoordSystemNumber();
		File fileKml = new File(saveKmlSheet);
		KMLSaveUtil.saveKmlFile(nameArray, rect3dArray, coordinateSystemNumber, fileKml, landReport);
	}

	private void processConfirm0(DataSetSave[] dataSetSaveArray, CheckInfo confirmInfo)
	{
		// Entries are numbered from 1 in sorted sheet order. Each one uses a box around the
		// sheet's counting-pass points, with the box centre as the report position.
		consecutiveConfirm = 0;
		for (int i = 0; i < dataSetSaveArray.length; i++)
		{
			// 四角形
			Rect3d rect3d = (Rect3d) dataSetSaveArray[i].rect3dPoint.clone();
			Polyline3d polyline3d = rect3d.createPolyline3dBox1();

			// レポート表示位置
			Point3d point3d = new Point3d((rect3d.minX + rect3d.maxX) / 2, (rect3d.minY + rect3d.maxY) / 2, (rect3d.minZ + rect3d.maxZ) / 2);

			consecutiveConfirm++;
			confirmInfo.addInfo(consecutiveConfirm, dataSetSaveArray[i].sheetName + " 点数=" + Fmt.insertComma(dataSetSaveArray[i].countPoint3s), polyline3d, point3d, polyline3d);
		}
	}

	/** 図郭別の情報を保持します。 */
	private class DataSetSave implements Comparable
	{
		/** 図郭名です。 */
		String sheetName;
		/** 図郭の矩形です。 */
		Rect2d rect2dSheet;
		/** 図郭からのオフセットを加味した矩形です。 */
		Rect2d rect2dExpand;

		/** 登録された点群の範囲です。 */
		Rect3d rect3dPoint;
		/** いくつの点が格納されたかを記録します。 */
		int countPointIn = 0;
		/** オフセット内のポイントを記録します。 */
		ArrayList arrayListPoint3d = new ArrayList(1000000);

		/** ポイント総数です。 */
		int countPoint3s;
		/** 作成された三角ポリゴンの数です。 */
		int countTriPolygon;

		/** コンストラクタです。 */
		DataSetSave(String sheetName, Rect2d rect2dSheet, Rect3d rect3dPointIn)
		{
			this.sheetName = sheetName;
			this.rect2dSheet = rect2dSheet;
			this.rect3dPoint = rect3dPointIn;
		}

		/** 図郭名でソートする文字比較です。 */
		@Override
		public int compareTo(Object obj)
		{
			// Orders entries by sheetName alone; two entries never share a name because the map
			// that created them is keyed by it.
			DataSetSave other = (DataSetSave) obj;
			return sheetName.compareTo(other.sheetName);
		}
	}

	/**
	 * Holds one input file and the extent of all its points from the counting pass, which later
	 * decides which files the collection pass rereads for each sheet.
	 */
	private class DataSetOpen implements Comparable
	{
		/** 入力用のLasファイルです。 */
		File fileOpenTxt;
		/** 読み込んだポイントの範囲を保持します。 */
		Rect3d rect3dOpenTxt = new Rect3d();

		/** コンストラクタです。 */
		DataSetOpen(File fileOpenTxt)
		{
			this.fileOpenTxt = fileOpenTxt;
		}

		/** ファイル名でソートする文字比較です。 */
		@Override
		public int compareTo(Object obj)
		{
			DataSetOpen other = (DataSetOpen) obj;
			// Only the file name is compared, without its folder.
			return fileOpenTxt.getName().compareTo(other.fileOpenTxt.getName());
		}
	}
}
